/*
 * Default factory returning a new VerifyFTPLicense on every call, so each verifier takes the root
 * path from the given session's servlet context.
 */
package it.ralteren.teleporter.license;

import javax.servlet.http.HttpSession;

public class VerifyFTPLicenseFactoryImpl implements VerifyFTPLicenseFactory {

	/* (non-Javadoc)
	 * @see VerifyFTPLicenseFactory#getVerifier(javax.servlet.http.HttpSession)
	 */
	@Override
	public VerifyFTPLicense getVerifier(HttpSession pSession) {
		return new VerifyFTPLicense(pSession);
	}

}
