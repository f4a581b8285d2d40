/*
 * Checks ConfigService rules in the shared context, after setUpApplication has filled in every
 * setting.
 */
package it.ralteren.teleporter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.ralteren.teleporter.WebTestSupport;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.configuration.XMLConfiguration;
import org.junit.Test;

public class ConfigServiceImplTest extends WebTestSupport {

	@Test
	public void changedMailSettingClearsTheTestedFlagAndCompleteness() {
		// With every setting filled, marking the mail as tested makes the configuration complete.
		// Writing the same SMTP host keeps the flag, a different port clears both the flag and
		// completeness, and an empty application URL alone also makes the configuration
		// incomplete.
		inTx(s -> {
			config.setMailTested();
			assertTrue(config.isConfigComplete());
			config.setMailSmtp(config.getMailSmtp());
			assertTrue(config.isMailTested());
			config.setMailSmtpPort("2525");
			assertFalse(config.isMailTested());
			assertFalse(config.isConfigComplete());
			config.setMailTested();
			config.setApplicationUrl("");
			assertFalse(config.isConfigComplete());
			return null;
		});
	}

	@Test
	public void repositoryDirEndsWithOneSeparator() {
		inTx(s -> {
			// data becomes data plus one separator, and a value that already ends in one is left
			// as it is.
			config.setRepositoryDir("data");
			assertEquals("data" + File.separator, config.getRepositoryDir());
			config.setRepositoryDir("data" + File.separator);
			assertEquals("data" + File.separator, config.getRepositoryDir());
			return null;
		});
	}

	@Test
	public void forbiddenPatternsAreReadWhereTheyAreWritten() throws Exception {
		String vOld = config.getNotAllowedPatternString();
		try {
			// Space-separated patterns are split into the list and written to config.xml under
			// repository.badfile.ext. The finally block puts the old value back.
			config.setNotAllowedPatternString(".*\\.js .*\\.cmd");
			assertEquals(".*\\.js .*\\.cmd", config.getNotAllowedPatternString());
			assertEquals(Arrays.asList(".*\\.js", ".*\\.cmd"), config.getNotAllowedPattern());
			assertEquals(".*\\.js .*\\.cmd", new XMLConfiguration("config.xml").getString("repository.badfile.ext"));
		} finally {
			config.setNotAllowedPatternString(vOld);
		}
	}
}
