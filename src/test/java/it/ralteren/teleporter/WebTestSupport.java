/*
 * Starts the web application's Spring context for integration tests, with the database and the
 * preferences file redirected by system properties before the context is built. For each test
 * class it starts a GreenMail SMTP server and saves config.xml, restoring it afterwards. Before
 * each test it points the stored configuration at a new repository folder and at that server's
 * port, and after each test it removes any licence verifier. Subclasses use inTx for database work
 * and the helpers to build users, sessions and uploads and to read received mail.
 */
package it.ralteren.teleporter;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import de.schlichtherle.license.LicenseContent;

import it.ralteren.teleporter.domain.ISpotUpload;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.domain.UserType;
import it.ralteren.teleporter.license.FilePreferencesFactory;
import it.ralteren.teleporter.license.VerifyFTPLicense;
import it.ralteren.teleporter.service.ConfigService;
import it.ralteren.teleporter.web.SendController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mockito.Mockito;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.context.web.WebAppConfiguration;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.web.context.WebApplicationContext;

/**
 * The application as web.xml joins it: the Spring context of springapp-servlet.xml over H2 in
 * memory, a temporary repository folder and a GreenMail SMTP server on loopback.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@WebAppConfiguration("src/main/webapp")
@ContextConfiguration("file:src/main/webapp/WEB-INF/springapp-servlet.xml")
public abstract class WebTestSupport {

	/**
	 * Password of every user made by user().
	 */
	protected static final String PWD = "pw";

	/**
	 * Static and shared by all subclasses in one JVM, so generated names stay unique across test
	 * classes that share one database.
	 */
	private static int counter;

	static {
		// Set in the static block so the values are in place before the runner builds the context.
		// DB_CLOSE_DELAY=-1 keeps the in-memory database for the whole JVM, so data persists
		// between tests, and NON_KEYWORDS lets USER and VALUE be used as names.
		System.setProperty("db.url", "jdbc:h2:mem:teleporter;MODE=LEGACY;NON_KEYWORDS=USER,VALUE;DB_CLOSE_DELAY=-1");
		// A new folder for each run, so the tests never use the preferences file in the user's
		// home.
		System.setProperty(FilePreferencesFactory.PROPERTY_FILE,
				new File(System.getProperty("java.io.tmpdir"), "teleporter-test-" + System.nanoTime() + "/prefs.properties").getPath());
	}

	/**
	 * Started per class on a dynamic port, which is why setUpApplication writes the port into the
	 * configuration before each test.
	 */
	protected static GreenMail mail;

	/** config.xml as built: settings.do saves it again, so each class puts it back for the war. */
	private static byte[] shippedConfig;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Autowired
	protected WebApplicationContext wac;
	@Autowired
	protected ApplicationDao dao;
	@Autowired
	protected ConfigService config;
	@Autowired
	protected PlatformTransactionManager txManager;

	protected MockMvc mvc;
	protected File repo;

	@BeforeClass
	public static void startMail() {
		mail = new GreenMail(ServerSetupTest.SMTP.dynamicPort());
		mail.start();
	}

	@AfterClass
	public static void stopMail() {
		mail.stop();
	}

	@BeforeClass
	public static void keepConfig() throws Exception {
		shippedConfig = Files.readAllBytes(configFile());
	}

	@AfterClass
	public static void restoreConfig() throws Exception {
		Files.write(configFile(), shippedConfig);
	}

	/**
	 * Resolves the classpath resource to a path, so config.xml must be a plain file on disk, not
	 * inside a jar.
	 */
	private static Path configFile() throws Exception {
		return Paths.get(WebTestSupport.class.getResource("/config.xml").toURI());
	}

	@Before
	public void setUpApplication() throws Exception {
		mvc = MockMvcBuilders.webAppContextSetup(wac).build();
		// A new repository folder for each test; TemporaryFolder deletes it afterwards.
		repo = tmp.newFolder("repo");
		// Reset before every test because the context, and with it the stored configuration,
		// outlives a single test, and tests such as the settings.do one change it.
		inTx(s -> {
			config.setRepositoryDir(repo.getPath());
			config.setApplicationUrl("http://localhost:8080");
			config.setApplicationEmail("app@teleporter.example");
			config.setApplicationName("Teleporter");
			config.setMailSmtp("127.0.0.1");
			config.setMailSmtpPort("" + mail.getSmtp().getPort());
			config.setMailUser("");
			config.setMailPassword("");
			config.setMailSsl(false);
			return null;
		});
	}

	@After
	public void unlicensed() {
		// SendController is a bean of the shared context, so without this reset a licence
		// installed by licensed() would carry over into the next test.
		wac.getBean(SendController.class).setLicenseFactory(null);
	}

	/**
	 * Each call uses a new TransactionTemplate: it commits when the callback returns, rolls back
	 * if the callback throws a runtime exception, and hands back the callback's result.
	 */
	protected <T> T inTx(TransactionCallback<T> pWork) {
		return new TransactionTemplate(txManager).execute(pWork);
	}

	/**
	 * Past the licence check only through this call: send.do gets a verifier that answers with a
	 * licence content.
	 */
	protected void licensed() {
		// The mocked verifier returns a non-null LicenseContent from doit; the factory lambda
		// ignores its argument and always hands out this mock.
		VerifyFTPLicense vLicense = Mockito.mock(VerifyFTPLicense.class);
		Mockito.when(vLicense.doit()).thenReturn(new LicenseContent());
		wac.getBean(SendController.class).setLicenseFactory(s -> vLicense);
	}

	protected String unique(String pPrefix) {
		// Pre-increment, so the first name is prefix1.
		return pPrefix + (++counter);
	}

	/**
	 * A saved user with password PWD and the email username@users.example.
	 */
	protected IUser user(String pPrefix, UserType pType) {
		String vName = unique(pPrefix);
		return inTx(s -> {
			// Tests that later change a user load it again through dao inside inTx instead of
			// editing the returned object.
			IUser u = dao.newUser(vName);
			u.setEmail(vName + "@users.example");
			u.setName(pPrefix);
			u.setSurname("Tester");
			u.setCompany("ACME");
			u.setPassword(PWD);
			u.setProfile(pType);
			dao.saveUser(u);
			return u;
		});
	}

	/**
	 * The session login.do leaves behind.
	 */
	protected MockHttpSession session(IUser pUser) {
		// Sets only these two attributes, so no login request is needed.
		MockHttpSession vSession = new MockHttpSession(wac.getServletContext());
		vSession.setAttribute("user", pUser.getUsername());
		vSession.setAttribute("user_profile", pUser.getProfile().name());
		return vSession;
	}

	/**
	 * A raw multipart body, as a browser posts one file.
	 */
	protected MockHttpServletRequestBuilder upload(String pUrl, String pName, String pContent) {
		// Lines are separated by CRLF, as multipart requires, and the part is named file.
		// ISO-8859-1 turns each character up to U+00FF into one byte, so the content arrives
		// unchanged.
		String b = "----teleporterboundary";
		String vBody = "--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + pName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n" + pContent + "\r\n--" + b + "--\r\n";
		return post(pUrl).contentType("multipart/form-data; boundary=" + b).content(vBody.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * The code of the upload request sent to this address.
	 */
	protected String spotCode(String pFrom) {
		// Returns the code of the first request whose sender equals pFrom, or null if there is
		// none.
		return inTx(s -> {
			for (ISpotUpload su : dao.getAllSpotUpload()) {
				if (pFrom.equals(su.getMittente())) return su.getCode();
			}
			return null;
		});
	}

	/**
	 * The mails sent to this address, headers and text, each once (the application's blind copy
	 * is the same message).
	 */
	protected List<String> mailsTo(String pAddress) {
		// Keyed by Message-ID, so copies of one message are kept once. LinkedHashMap keeps arrival
		// order, so index 0 is the first mail received.
		Map<String, String> vRet = new LinkedHashMap<String, String>();
		try {
			for (MimeMessage m : mail.getReceivedMessagesForDomain(pAddress)) {
				vRet.put(m.getMessageID(), GreenMailUtil.getWholeMessage(m));
			}
		} catch (MessagingException e) {
			// Wraps the checked exception so callers need no throws clause.
			throw new IllegalStateException(e);
		}
		return new ArrayList<String>(vRet.values());
	}
}
