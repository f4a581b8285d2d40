/*
 * Checks that values and child nodes written through one factory are read back by new factories,
 * which works only because all state lives in the file. The file sits in a prefs folder that
 * doesn't exist yet, so the first write must create it.
 */
package it.ralteren.teleporter.license;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.prefs.Preferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilePreferencesFactoryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void valuesAndNodesSurviveANewFactory() throws Exception {
		String vOld = System.getProperty(FilePreferencesFactory.PROPERTY_FILE);
		System.setProperty(FilePreferencesFactory.PROPERTY_FILE, tmp.getRoot() + "/prefs/teleporter.properties");
		try {
			Preferences vRoot = new FilePreferencesFactory().userRoot();
			// Preferences stores the bytes as a Base64 string, which getByteArray reads back.
			vRoot.putByteArray("license", new byte[] { 1, 2, 3 });
			vRoot.node("child").put("k", "v");

			Preferences vAgain = new FilePreferencesFactory().userRoot();
			assertArrayEquals(new byte[] { 1, 2, 3 }, vAgain.getByteArray("license", null));
			// child is listed because the key /child:k exists in the file.
			assertArrayEquals(new String[] { "child" }, vAgain.childrenNames());
			assertEquals("v", vAgain.node("child").get("k", null));
			vAgain.remove("license");
			// A third factory reads the file again, so the removal must have been written to it.
			assertNull(new FilePreferencesFactory().userRoot().get("license", null));
		} finally {
			if (vOld != null) System.setProperty(FilePreferencesFactory.PROPERTY_FILE, vOld);
		}
	}
}
