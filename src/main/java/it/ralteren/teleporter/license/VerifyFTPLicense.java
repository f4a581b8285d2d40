/*
 * Verifies and installs the application license through the license library's FTP LicenseManager.
 * Each call builds a fresh FreeLicenseParam from key store params loaded relative to this class, a
 * cipher param and the preferences root from FilePreferencesFactory, so no manager is kept between
 * calls. The only per-instance state is the web application's root path, where the first-run
 * marker file is looked for.
 */
package it.ralteren.teleporter.license;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.DefaultCipherParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.LicenseContentException;
import de.schlichtherle.license.NoLicenseInstalledException;
import de.schlichtherle.license.ftp.LicenseManager;
import de.schlichtherle.license.ftp.LicenseParam;

import java.io.File;
import java.util.prefs.Preferences;

import javax.servlet.http.HttpSession;

public class VerifyFTPLicense {

	private static final String FIRST_RUN_FILE = "firstrun";

	private static final String LICENSE_NAME = "Teleporter 1";

	private static final String CHIPER_PWD = "<CIPHER_PASSWORD>";

	private final String basepath;

	public VerifyFTPLicense(final HttpSession session) {
		// Resolves the servlet context root to a real file-system path once, when the verifier is
		// created.
		basepath = session.getServletContext().getRealPath(".");
	}
	
	/**
	 * Reads and verifies the license key and prints the license
	 * information to {@link System#out}; returns null if verification fails.
	 */
	public LicenseContent doit() {
		try {
			// For example, a basepath of /srv/app gives /srv/app/firstrun on Unix.
			String vFile=basepath+File.separatorChar+FIRST_RUN_FILE;
			// Verification pairs the public cert store with the private FTP key store, while
			// install below uses the public FTP store instead.
			KeyStoreParam vPrivateFtpKS = new PrivateKeyStoreParamFtp(this);
			KeyStoreParam vPublicKS = new PublicKeyStoreParam(this);
			CipherParam vCipher = new DefaultCipherParam(CHIPER_PWD);
			Preferences vPref=new FilePreferencesFactory().userRoot();
			LicenseParam vParam = new FreeLicenseParam(LICENSE_NAME,vPref ,vPublicKS,vPrivateFtpKS,vCipher,vFile);
			LicenseManager vManager = new LicenseManager(vParam);
			// verify throws when no license is installed or its content is invalid; those cases
			// reach the catch blocks below, and the method then returns null.
			LicenseContent vResult=vManager.verify();
			System.out.println(vResult.getInfo());
			System.out.println(vResult.getNotAfter());
			return vResult;
		} catch (NoLicenseInstalledException vEx) {
			System.err.println("Missing valid license : "+vEx.getMessage());
		} catch (LicenseContentException vEx) {
			System.err.println("Missing valid license : "+vEx.getMessage());
		} catch (Throwable exc) {
			System.err.println("Could not verify license key");
			exc.printStackTrace();
		}
		return null;
	}

	public void install(final File pLicenseFile) {
		KeyStoreParam vPublicKS = new PublicKeyStoreParam(this);
		KeyStoreParam vPublicKSftp = new PublicKeyStoreParamFtp(this);
		CipherParam vCipher = new DefaultCipherParam(CHIPER_PWD);
		Preferences vPref = new FilePreferencesFactory().userRoot();
		// Same parameters as in doit, except that the second store is the public FTP store and the
		// marker path is empty.
		LicenseParam vParam = new FreeLicenseParam(LICENSE_NAME, vPref,
				vPublicKS, vPublicKSftp,vCipher,"");
		try {
			LicenseManager vManager = new LicenseManager(vParam);
			// Failures are printed and caught here, and the method returns void, so callers get no
			// signal when the license was not stored.
			vManager.install(pLicenseFile);
		} catch (Exception exc) {
			System.err.println("Could not save license key");
			exc.printStackTrace();
		}
	}
}
