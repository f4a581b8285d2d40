package it.ralteren.teleporter.license;

import de.schlichtherle.license.DefaultKeyStoreParam;
import de.schlichtherle.license.KeyStoreParam;

/**
 * A {@link de.schlichtherle.license.KeyStoreParam} implementation which loads
 * a given key store as a resource relative to the class of the given object.
 *
 */
public class PublicKeyStoreParam extends DefaultKeyStoreParam implements KeyStoreParam {

	/**
	 * Only a public certificate is read, so no private key password is needed.
	 */
	private static final String KEYSTORE_PWD = "<KEYSTORE_PASSWORD>";
	
	private static final String KEYSTORE_FILE = "publicCerts.store";
	
	private static final String PUBLICCERT_ALIAS = "publiccert";

	public PublicKeyStoreParam(final Object c) {
		// Null key password: this store is used for verification only, never for signing.
		super(c.getClass(), KEYSTORE_FILE, PUBLICCERT_ALIAS, KEYSTORE_PWD, null);
	}

}
