/*
 * Creates a VerifyFTPLicense bound to a given HTTP session.
 */
package it.ralteren.teleporter.license;

import javax.servlet.http.HttpSession;

public interface VerifyFTPLicenseFactory {
	VerifyFTPLicense getVerifier(HttpSession pSession);
}
