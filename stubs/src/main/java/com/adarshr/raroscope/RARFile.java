/*
 * Stand-in for com.adarshr.raroscope.RARFile, a library that no package registry serves.
 * Only what the application calls is here; the archive is read by junrar.
 */
package com.adarshr.raroscope;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * A RAR archive on disk, read once for the names of its entries.
 */
public class RARFile {

	private final List<RAREntry> entries = new ArrayList<RAREntry>();

	public RARFile(String pPath) throws IOException {
		try (Archive vArchive = new Archive(new File(pPath))) {
			for (FileHeader h : vArchive.getFileHeaders()) {
				entries.add(new RAREntry(h.getFileName()));
			}
		} catch (RarException e) {
			throw new IOException("Cannot read RAR archive " + pPath, e);
		}
	}

	public Enumeration<RAREntry> entries() {
		return Collections.enumeration(entries);
	}
}
