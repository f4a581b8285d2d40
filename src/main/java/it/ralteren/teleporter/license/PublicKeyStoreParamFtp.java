package it.ralteren.teleporter.license;

import de.schlichtherle.license.DefaultKeyStoreParam;
import de.schlichtherle.license.KeyStoreParam;

/**
 * A {@link de.schlichtherle.license.KeyStoreParam} implementation which loads
 * a given key store as a resource relative to the class of the given object.
 *
 */
public class PublicKeyStoreParamFtp extends DefaultKeyStoreParam implements KeyStoreParam {

	private static final String KEYSTORE_PWD = "<FTP_KEYSTORE_PASSWORD>";
	
	/**
	 * Separate store from the plain public one; it is paired with the free-trial private store.
	 */
	private static final String KEYSTORE_FILE = "publicCertsFtp.store";
	
	private static final String PUBLICCERT_ALIAS = "publiccert";

	public PublicKeyStoreParamFtp(final Object c) {
		// The object is used only for its class, which sets where the store resource is looked up.
		super(c.getClass(), KEYSTORE_FILE, PUBLICCERT_ALIAS, KEYSTORE_PWD, null);
	}

}
