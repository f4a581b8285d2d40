package it.ralteren.teleporter.auxes;

import com.adarshr.raroscope.RAREntry;
import com.adarshr.raroscope.RARFile;

import it.ralteren.teleporter.domain.LocalFile;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Controlla un file per vedere se e' conforme alle regole di checking
 */
public class FileChecker {
	/**
	 * Compiled once here; a pattern with bad regex syntax makes the constructor throw
	 * PatternSyntaxException.
	 */
	private List<Pattern> _pats = new ArrayList<Pattern>();

	public FileChecker(List<String> pPatterns) {
		for (String s : pPatterns) {
			Pattern p = Pattern.compile(s);
			_pats.add(p);
		}
	}

	/**
	 * ritorna true se il file e' invalido
	 */
	public boolean isInvalid(LocalFile pF) {
		String vName = pF.getName();
		// controllo il nome del file
		boolean c = checkName(vName);
		if (c) {
			return true;
		}
		// controllo tutti i file interni di uno ZIP
		if (vName.toLowerCase().endsWith(".zip")) {
			File vFile = pF.getFile();
			c = checkInsideZip(vFile);
			if (c) {
				return true;
			}
		}
		// controllo tutti i file interni di un RAR
		if (vName.toLowerCase().endsWith(".rar")) {
			File vFile = pF.getFile();
			c = checkInsideRar(vFile);
			if (c) {
				return true;
			}
		}
		return false;
	}

	private boolean checkInsideRar(File pFile) {
		RARFile rar;
		try {
			rar = new RARFile(pFile.getAbsolutePath());
			try {
				Enumeration<RAREntry> ee = rar.entries();
				while (ee.hasMoreElements()) {
					RAREntry ze = ee.nextElement();
					boolean c = checkName(ze.getName());
					if (c) {
						return true;
					}
				}
			} finally {
				rar.close();
			}
		} catch (IOException e) {
			// just go
			e.printStackTrace();
		}
		return false;
	}

	private boolean checkInsideZip(File pFile) {
		// An archive that cannot be read is logged and the file counts as not invalid.
		try (ZipFile zp = new ZipFile(pFile)) {
			Enumeration<? extends ZipEntry> ee = zp.entries();
			while (ee.hasMoreElements()) {
				ZipEntry ze = ee.nextElement();
				boolean c = checkName(ze.getName());
				if (c) {
					return true;
				}
			}
		} catch (ZipException e) {
			// just go
			e.printStackTrace();
		} catch (IOException e) {
			// just go
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * matches() needs the whole name to match, not a part of it. Zip entry names carry their
	 * folder path, so "dir/a.exe" needs a pattern like ".*\.exe". With no patterns nothing is ever
	 * invalid.
	 */
	private boolean checkName(String pName) {
		for (Pattern p : _pats) {
			Matcher m = p.matcher(pName);
			if (m.matches()) {
				return true;
			}
		}
		return false;
	}

}
