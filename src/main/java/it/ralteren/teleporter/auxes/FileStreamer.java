/*
 * Writes files to an HTTP servlet response as downloads, either one file as it is or several
 * packed into a ZIP built while streaming. Both paths first set download headers through
 * setHeader, then copy bytes through a 1024-byte buffer to the response output stream, and report
 * success as a boolean instead of throwing.
 */
package it.ralteren.teleporter.auxes;

import it.ralteren.teleporter.domain.ILocalFile;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.activation.MimetypesFileTypeMap;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Dato un HTTP response lo trasforma in uno stream
 *
 */
public class FileStreamer {

	/**
	 * The response whose headers and output stream every method here writes to, so one instance
	 * serves one response.
	 */
	private final HttpServletResponse _res;
	private static final Log log = LogFactory.getLog(FileStreamer.class);

	public FileStreamer(final HttpServletResponse pRes) {
		_res = pRes;
	}

	/**
	 * genera uno zip on the fly dato un insieme di file. Il nome del file Zip
	 * sara' quello di pZipName
	 */
	public boolean streamAndZip(String pZipName, List<File> pFiles) {
		final int BUFFER = 1024;
		byte[] data = new byte[BUFFER];
		try {
			// A length of 0 makes setHeader leave out Content-length, because the archive size is
			// not known before it has been compressed.
			setHeader(pZipName + ".zip", 0);

			ServletOutputStream out = _res.getOutputStream();
			ZipOutputStream zos = new ZipOutputStream(out);

			for (File f : pFiles) {
				// Missing files are logged and skipped, so the archive can hold fewer entries than
				// pFiles.
				if (!f.exists()) {
					log.info(String.format("file [%s] not found in pack, skipping ", f.getName()));
					continue;
				}
				FileInputStream fi = new FileInputStream(f);
				InputStream origin = new BufferedInputStream(fi, BUFFER);

				try {
					// Entries use only the file name, so two files with the same name in different
					// directories make putNextEntry throw a ZipException, which ends in returning
					// false.
					ZipEntry entry = new ZipEntry(f.getName());
					zos.putNextEntry(entry);
					int count;
					while ((count = origin.read(data, 0, BUFFER)) != -1) {
						zos.write(data, 0, count);
					}
				} finally {
					origin.close();
				}
			}
			zos.flush();
			// Closing the ZipOutputStream writes the archive's central directory, without which
			// the client receives an unreadable ZIP; it also closes the servlet stream underneath.
			zos.close();

			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public boolean streamFile(ILocalFile f) {
		// Uses the object's name as the download name and its file as the content.
		return streamFile(f.getName(), f.getFile());
	}

	/**
	 * stream del file sull'output aperto dalla httpresponse
	 */
	public boolean streamFile(String pName, final File pFile) {
		final int BUFFER = 1024;
		byte[] data = new byte[BUFFER];
		InputStream is = null;

		long vCounter = 0;
		try {
			OutputStream out = _res.getOutputStream();

			// The real length goes into Content-length; an empty file gives 0 and so no
			// Content-length header.
			setHeader(pName, pFile.length());

			is = new FileInputStream(pFile);
			int count;
			while ((count = is.read(data, 0, BUFFER)) != -1) {
				out.write(data, 0, count);
				// Counts bytes already sent so that an interrupted download can report how far it
				// got.
				vCounter += count;
			}
			out.flush();
			out.close();
			return true;

		} catch (IOException e1) {
			// A SocketException cause is treated as the client dropping the connection and is
			// logged at info with the share sent, for example 512 of 2048 bytes gives 25.0; any
			// other failure is logged as an error, and both return false.
			if (e1.getCause() instanceof SocketException) {

				double p = ((double) vCounter * 100) / pFile.length();
				log.info("Download del file [:" + pName + "] interrotto a [" + Double.toString(p) + "%]");
				return false;

			} else {
				log.error("sending file", e1);
			}
			return false;
		} finally {
			// is stays null if getOutputStream or opening the file fails, so it is closed only
			// when it was actually opened.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void setHeader(String pName, long pLength) {
		_res.setHeader("Content-disposition", "attachment; filename=" + pName);
		_res.setHeader("Pragma", "no-cache");
		_res.setHeader("Expires", "0");
		_res.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0");
		_res.setHeader("Cache-Control", "public");
		_res.setHeader("Content-Description", "File Transfer");

		_res.setHeader("Content-Transfer-Encoding", "binary");
		MimetypesFileTypeMap vMime = new MimetypesFileTypeMap();

		// The content type is looked up from the file name's extension in the default MIME type
		// map.
		_res.setContentType(vMime.getContentType(pName));

		// Only a positive length is sent as a header.
		if (pLength > 0) {
			_res.setHeader("Content-length", "" + pLength);
		}

	}
}
