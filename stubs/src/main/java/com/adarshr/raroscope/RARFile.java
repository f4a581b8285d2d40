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
 * A RAR archive on disk, read for the names of its entries. Like the library's, it holds the
 * file open until close().
 */
public class RARFile {

	private final Archive archive;

	public RARFile(String pPath) throws IOException {
		try {
			archive = new Archive(new File(pPath));
		} catch (RarException e) {
			throw new IOException("Cannot read RAR archive " + pPath, e);
		}
	}

	public Enumeration<RAREntry> entries() {
		List<RAREntry> vEntries = new ArrayList<RAREntry>();
		for (FileHeader h : archive.getFileHeaders()) {
			vEntries.add(new RAREntry(h.getFileName()));
		}
		return Collections.enumeration(vEntries);
	}

	public void close() throws IOException {
		archive.close();
	}
}
