/*
 * Checks FileChecker against two name patterns on real files in a temporary folder. The cases
 * cover plain names, ZIP and RAR archives built in memory with a single entry, handles left open
 * after a RAR check, and archives that cannot be read. The disk files get random names, so every
 * result comes from the name passed to LocalFile.
 */
package it.ralteren.teleporter.auxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.ralteren.teleporter.domain.LocalFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCheckerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * These are regular expressions; tool.exe.txt staying valid shows that a pattern must cover
	 * the whole name.
	 */
	private final FileChecker checker = new FileChecker(Arrays.asList(".*\\.exe", ".*\\.bat"));

	private LocalFile file(String pName, byte[] pContent) throws Exception {
		File f = tmp.newFile();
		FileUtils.writeByteArrayToFile(f, pContent);
		return new LocalFile(f, pName, "");
	}

	/**
	 * The entry holds one byte. Closing the stream in the try writes the central directory, so
	 * toByteArray must come after it.
	 */
	private byte[] zip(String pEntry) throws Exception {
		ByteArrayOutputStream vOut = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(vOut)) {
			z.putNextEntry(new ZipEntry(pEntry));
			z.write(1);
		}
		return vOut.toByteArray();
	}

	/**
	 * A RAR 4 archive holding one stored (uncompressed) file.
	 */
	private byte[] rar(String pEntry) {
		// ASCII keeps the name's length in bytes equal to its length in characters, which the
		// header size uses.
		byte[] vName = pEntry.getBytes(StandardCharsets.US_ASCII);
		byte[] vData = { 'x' };
		// The checksum of the data goes into the file header.
		CRC32 vDataCrc = new CRC32();
		vDataCrc.update(vData);
		ByteBuffer vMain = ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN);
		vMain.putShort((short) 0).put((byte) 0x73).putShort((short) 0).putShort((short) 13).putShort((short) 0).putInt(0);
		ByteBuffer vHead = ByteBuffer.allocate(32 + vName.length).order(ByteOrder.LITTLE_ENDIAN);
		vHead.putShort((short) 0).put((byte) 0x74).putShort((short) 0x8000).putShort((short) (32 + vName.length))
				.putInt(vData.length).putInt(vData.length).put((byte) 0).putInt((int) vDataCrc.getValue()).putInt(0)
				.put((byte) 20).put((byte) 0x30).putShort((short) vName.length).putInt(0).put(vName);
		ByteArrayOutputStream vOut = new ByteArrayOutputStream();
		vOut.write(new byte[] { 0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00 }, 0, 7);
		// Each header starts with two zero bytes. Once the header is complete, its CRC32 is taken
		// over everything after them and the low 16 bits are written there; the absolute putShort
		// leaves the buffer position alone.
		for (ByteBuffer b : new ByteBuffer[] { vMain, vHead }) {
			CRC32 c = new CRC32();
			c.update(b.array(), 2, b.capacity() - 2);
			b.putShort(0, (short) c.getValue());
			vOut.write(b.array(), 0, b.capacity());
		}
		// The data follows the file header directly, since the entry is stored uncompressed.
		vOut.write(vData, 0, vData.length);
		vOut.write(new byte[] { (byte) 0xC4, 0x3D, 0x7B, 0x00, 0x40, 0x07, 0x00 }, 0, 7);
		return vOut.toByteArray();
	}

	@Test
	public void forbiddenNamesAreFoundAlsoInsideZipAndRar() throws Exception {
		assertTrue(checker.isInvalid(file("tool.exe", new byte[0])));
		assertFalse(checker.isInvalid(file("tool.exe.txt", new byte[0])));
		// pack.ZIP shows that upper-case extensions are still opened as archives.
		assertTrue(checker.isInvalid(file("pack.ZIP", zip("docs/run.bat"))));
		assertFalse(checker.isInvalid(file("clean.zip", zip("docs/readme.txt"))));
		assertTrue(checker.isInvalid(file("pack.rar", rar("setup.exe"))));
		assertFalse(checker.isInvalid(file("clean.rar", rar("readme.txt"))));
	}

	/**
	 * The descriptors of this process open on the file (Linux).
	 */
	private long openHandles(File pFile) throws Exception {
		long vRet = 0;
		// Each entry in /proc/self/fd is a link to an open file. The canonical path resolves it,
		// so equal canonical files mean a descriptor open on pFile.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			vRet += fd.getCanonicalFile().equals(pFile.getCanonicalFile()) ? 1 : 0;
		}
		return vRet;
	}

	@Test
	public void checkedRarArchivesAreClosed() throws Exception {
		LocalFile vFound = file("pack.rar", rar("setup.exe"));
		LocalFile vClean = file("clean.rar", rar("readme.txt"));
		assertTrue(checker.isInvalid(vFound));
		assertFalse(checker.isInvalid(vClean));
		// Zero for both files means each check closed its archive, whether it found a forbidden
		// entry or not.
		assertEquals(0, openHandles(vFound.getFile()) + openHandles(vClean.getFile()));
	}

	@Test
	public void unreadableArchivesCountAsValid() throws Exception {
		// Content that is not an archive yields valid rather than an exception.
		assertFalse(checker.isInvalid(file("broken.zip", "junk".getBytes())));
		assertFalse(checker.isInvalid(file("broken.rar", "junk".getBytes())));
	}
}
