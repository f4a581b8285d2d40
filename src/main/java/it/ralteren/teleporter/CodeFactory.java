/*
 * Supplies new string codes and short numeric passwords to callers.
 */
package it.ralteren.teleporter;

public interface CodeFactory {
	public String newCode();
	public String newPassword();
}
