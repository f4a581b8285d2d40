package it.ralteren.teleporter.license;

import de.schlichtherle.license.DefaultKeyStoreParam;
import de.schlichtherle.license.KeyStoreParam;

/**
 * A {@link de.schlichtherle.license.KeyStoreParam} implementation which reads a
 * given key store as a resource relative to the class of the given object.
 * 
 */
public class PrivateKeyStoreParamFtp 
		extends DefaultKeyStoreParam implements KeyStoreParam {

	/**
	 * Loaded as a classpath resource relative to the class of the object passed in, not from the
	 * file system.
	 */
	private static final String KEYSTORE_FILE = "privateKeysFtp.store";
	private static final String PRIVATEKEY_ALIAS = "privatekey";
	private static final String KEYSTORE_PWD = "<FTP_KEYSTORE_PASSWORD>";
	private static final String PRIVATE_KEY_PWD = "<FTP_PRIVATE_KEY_PASSWORD>";

	public PrivateKeyStoreParamFtp(final Object c) {
		// The object is used only for its class, which sets where the store resource is looked up.
		super(c.getClass(), KEYSTORE_FILE, PRIVATEKEY_ALIAS, KEYSTORE_PWD, PRIVATE_KEY_PWD);
	}

	
}
