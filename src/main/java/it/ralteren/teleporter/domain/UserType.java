/*
 * Ordered user kinds; each getter is true for its level and every later constant, by ordinal.
 */
package it.ralteren.teleporter.domain;

public enum UserType {
	spot, external, internal, admin;
	
	public boolean getAdmin() {
		if (this.ordinal() >= UserType.admin.ordinal()) return true;
		return false;
	}
	public boolean getInternal() {
		if (this.ordinal() >= UserType.internal.ordinal()) return true;
		return false;
	}
}
