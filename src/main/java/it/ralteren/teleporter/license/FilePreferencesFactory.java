/*
 * Implements java.util.prefs on one properties file, so a preference survives restarts without the
 * platform store. Each node is a FilePreferences named by its absolute path. Every read loads the
 * whole file, and every change reads, edits and rewrites it, so no values live in the objects and
 * a fresh factory sees all earlier writes. The system root and the user root are the same tree.
 */
package it.ralteren.teleporter.license;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.prefs.PreferencesFactory;

/**
 * Preferences tenute in un solo file di properties: ogni chiave vi e' salvata come
 * "percorso del nodo:chiave" e il file e' riscritto a ogni modifica. Qui la licenza installata
 * conserva la sua chiave.
 */
public class FilePreferencesFactory implements PreferencesFactory {

	/**
	 * proprieta' di sistema che indica un altro file
	 */
	public static final String PROPERTY_FILE = "teleporter.preferences";

	/**
	 * Reads the system property on each call, so setting it later redirects all following reads
	 * and writes. By default the file is .teleporter/preferences.properties under the user's home.
	 */
	public static File getPreferencesFile() {
		return new File(System.getProperty(PROPERTY_FILE,
				System.getProperty("user.home") + File.separator + ".teleporter" + File.separator + "preferences.properties"));
	}

	public Preferences systemRoot() {
		return userRoot();
	}

	/**
	 * Returns a new root each time; AbstractPreferences caches child nodes per root object, but
	 * values always come from the file.
	 */
	public Preferences userRoot() {
		return new FilePreferences(null, "");
	}

	private static class FilePreferences extends AbstractPreferences {

		FilePreferences(FilePreferences pParent, String pName) {
			super(pParent, pName);
		}

		/**
		 * Key prefix for this node: the root, whose absolute path is /, gives /: and node child
		 * gives /child:, so key k of child is stored as /child:k.
		 */
		private String prefix() {
			return absolutePath() + ":";
		}

		/**
		 * A missing file reads as empty, so gets return null instead of failing. I/O errors become
		 * an unchecked IllegalStateException.
		 */
		private static Properties read() {
			Properties vProps = new Properties();
			File vFile = getPreferencesFile();
			if (vFile.exists()) {
				try (InputStream vIn = new FileInputStream(vFile)) {
					vProps.load(vIn);
				} catch (IOException e) {
					throw new IllegalStateException("Cannot read " + vFile, e);
				}
			}
			return vProps;
		}

		/**
		 * Creates the parent folders first, then replaces the whole file with the given
		 * properties.
		 */
		private static void store(Properties pProps) {
			File vFile = getPreferencesFile();
			vFile.getParentFile().mkdirs();
			try (OutputStream vOut = new FileOutputStream(vFile)) {
				pProps.store(vOut, null);
			} catch (IOException e) {
				throw new IllegalStateException("Cannot write " + vFile, e);
			}
		}

		@Override
		protected void putSpi(String pKey, String pValue) {
			Properties vProps = read();
			vProps.setProperty(prefix() + pKey, pValue);
			store(vProps);
		}

		@Override
		protected String getSpi(String pKey) {
			return read().getProperty(prefix() + pKey);
		}

		@Override
		protected void removeSpi(String pKey) {
			Properties vProps = read();
			vProps.remove(prefix() + pKey);
			store(vProps);
		}

		/**
		 * Only keys of exactly this node start with its prefix, because a descendant adds path
		 * segments before the colon, as /a/b:k shows against /a:.
		 */
		@Override
		protected void removeNodeSpi() throws BackingStoreException {
			Properties vProps = read();
			for (String k : vProps.stringPropertyNames()) {
				if (k.startsWith(prefix())) vProps.remove(k);
			}
			store(vProps);
		}

		/**
		 * Strips the prefix: under /child, /child:k gives k. The root's /: never matches /child:k.
		 */
		@Override
		protected String[] keysSpi() throws BackingStoreException {
			List<String> vRet = new ArrayList<String>();
			for (String k : read().stringPropertyNames()) {
				if (k.startsWith(prefix())) vRet.add(k.substring(prefix().length()));
			}
			return vRet.toArray(new String[vRet.size()]);
		}

		/**
		 * Derives children from stored keys: under the root, /child:k gives child and /a/b:k gives
		 * a, and TreeSet removes repeats and sorts the names. A node with no keys at or below it
		 * is not listed.
		 */
		@Override
		protected String[] childrenNamesSpi() throws BackingStoreException {
			// i figli sono i nodi che hanno chiavi sotto questo percorso
			String vBase = absolutePath().endsWith("/") ? absolutePath() : absolutePath() + "/";
			TreeSet<String> vRet = new TreeSet<String>();
			for (String k : read().stringPropertyNames()) {
				String vPath = k.substring(0, k.lastIndexOf(':'));
				if (vPath.length() > vBase.length() && vPath.startsWith(vBase)) {
					vRet.add(vPath.substring(vBase.length()).split("/")[0]);
				}
			}
			return vRet.toArray(new String[vRet.size()]);
		}

		/**
		 * Creates the node only in memory; nothing reaches the file until a key is put.
		 */
		@Override
		protected AbstractPreferences childSpi(String pName) {
			return new FilePreferences(this, pName);
		}

		/**
		 * There is nothing to reload either, since every get reads the file.
		 */
		@Override
		protected void syncSpi() throws BackingStoreException {
			// ogni modifica e' gia' sul file
		}

		@Override
		protected void flushSpi() throws BackingStoreException {
			// ogni modifica e' gia' sul file
		}
	}
}
