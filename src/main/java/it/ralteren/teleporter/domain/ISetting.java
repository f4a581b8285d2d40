/*
 * Read-only name and value pair, exposed only through two getters.
 */
package it.ralteren.teleporter.domain;

public interface ISetting {

	public String getValue();

	public String getName();

}
