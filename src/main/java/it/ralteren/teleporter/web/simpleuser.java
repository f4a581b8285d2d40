/*
 * Flattens a user or a group into the same id, value and info strings; for a group the id is its
 * numeric id as text and info is the literal "group".
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.domain.IGroup;
import it.ralteren.teleporter.domain.IUser;

public class simpleuser {

	public String username;

	public String value;

	public String info;

	public simpleuser(IUser u) {
		username = u.getUsername();
		value = u.getName() + " " + u.getSurname();
		info = u.getCompany();
	}

	public simpleuser(IGroup pG) {
		username = "" + pG.getId();
		value = pG.getName();
		info = "group";
	}

	public String getId() {
		return username;
	}

	public String getValue() {
		return value;
	}

	public String getInfo() {
		return info;
	}

	public String getUsername() {
		return username;
	}

}
