/*
 * License parameters for the license library's FTP mode, with FTP_DAYS (60) passed to the base
 * class as the FTP length. Whether FTP is offered depends on a marker file: it is offered while
 * the file at the given path exists, and removing eligibility deletes that file, so each marker
 * file allows FTP only once.
 */
package it.ralteren.teleporter.license;

import de.schlichtherle.license.CipherParam;
import de.schlichtherle.license.KeyStoreParam;
import de.schlichtherle.license.LicenseContent;
import de.schlichtherle.license.ftp.AbstractLicenseParam;

import java.io.File;
import java.util.prefs.Preferences;

public class FreeLicenseParam
	extends
		AbstractLicenseParam {

	private String firstrunfile = null;

	private static final int FTP_DAYS =60;
	
	/** Public constructor. */
	public FreeLicenseParam(final String pName,
	                             final Preferences pPrefs,
														final KeyStoreParam pKs,
														final KeyStoreParam pKsFtp,
														final CipherParam pCipher,
														final String pFirstRunFile) {
		super(pName, pPrefs, pKs,pKsFtp,FTP_DAYS,pCipher);
		firstrunfile=pFirstRunFile;
	}
	
	/* (non-Javadoc)
	 * @see de.schlichtherle.license.ftp.AbstractLicenseParam#ftpGranted(de.schlichtherle.license.LicenseContent)
	 */
	@Override
	public void ftpGranted(LicenseContent content) {
		System.out.println("ftpGranted");
	}

	/* (non-Javadoc)
	 * @see de.schlichtherle.license.ftp.AbstractLicenseParam#isFTPEligible()
	 */
	@Override
	public boolean isFTPEligible() {
		// The path comes from the constructor, and eligibility is only whether it exists, so
		// deleting it in removeFTPEligibility ends eligibility.
		File file = new File(firstrunfile);
		boolean vRet=file.exists();
		return vRet;
	}

	/* (non-Javadoc)
	 * @see de.schlichtherle.license.ftp.AbstractLicenseParam#removeFTPEligibility()
	 */
	@Override
	public void removeFTPEligibility() {
		try {
			// File.delete reports failure by returning false rather than throwing, so a file that
			// cannot be deleted stays in place and eligibility remains.
			new File(firstrunfile).delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
