/*
 * Drives the login, setup, settings, licence, password and dialog controllers through MockMvc
 * against the shared context and database. Logged-in requests use sessions from session(), while
 * the login tests go through login.do itself, and database state is checked with inTx. Tests that
 * need no admin delete it first, since the shared database may already hold one.
 */
package it.ralteren.teleporter.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import it.ralteren.teleporter.WebTestSupport;
import it.ralteren.teleporter.domain.Activity;
import it.ralteren.teleporter.domain.IActivity;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.domain.UserType;
import it.ralteren.teleporter.license.FilePreferencesFactory;
import it.ralteren.teleporter.web.http.ApplicationListener;

import java.util.function.Function;

import javax.servlet.ServletContextEvent;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

/**
 * Start, login, single sign-on, settings, licence, forgotten password, profile and dialogs.
 */
public class AccessJobsTest extends WebTestSupport {

	@Test
	public void startMakesThePreferencesFolderAndLoginPage() throws Exception {
		// Running the servlet listener on a mock context creates the folder of the preferences
		// file that the static block of WebTestSupport redirected.
		MockServletContext vContext = new MockServletContext();
		new ApplicationListener().contextInitialized(new ServletContextEvent(vContext));
		assertTrue(FilePreferencesFactory.getPreferencesFile().getParentFile().isDirectory());
		mvc.perform(get("/login.do")).andExpect(view().name("login")).andExpect(model().attribute("expired", true));
	}

	@Test
	public void setupLoginFailedLoginAndLogout() throws Exception {
		inTx(s -> {
			// Admin is removed first so that setup.do still shows the setup page.
			dao.deleteUser("admin");
			return null;
		});
		mvc.perform(get("/setup.do")).andExpect(view().name("setup"));
		MockHttpSession vBefore = new MockHttpSession();
		String vOldId = vBefore.getId();
		// A successful login redirects to status.do under a different session id than the one
		// passed in, so login replaces the session.
		MvcResult vOk = mvc.perform(post("/login.do").param("username", "admin").param("password", "admin").session(vBefore))
				.andExpect(redirectedUrl("status.do")).andReturn();
		MockHttpSession vSession = (MockHttpSession) vOk.getRequest().getSession();
		assertEquals("admin", vSession.getAttribute("user"));
		assertNotEquals(vOldId, vSession.getId());
		// Without a session, setup.do now sends the request to login.do.
		mvc.perform(get("/setup.do")).andExpect(redirectedUrl("login.do"));

		mvc.perform(post("/login.do").param("username", "admin").param("password", "nope"))
				.andExpect(view().name("login")).andExpect(model().attribute("error", "login.error"));
		// A failed login is recorded as a loginError activity whose parameter holds the username
		// in brackets. The loop searches for it because activities from other tests are present
		// too.
		boolean vLogged = inTx(s -> {
			for (IActivity a : dao.getAllActivities(0)) {
				Activity act = (Activity) a;
				if (act.getType() == Activity.Type.loginError && act.getParam().contains("[admin]")) return true;
			}
			return false;
		});
		assertTrue(vLogged);

		mvc.perform(get("/logout.do").session(vSession)).andExpect(redirectedUrl("login.do"));
		// Logout invalidates the very session it received.
		assertTrue(vSession.isInvalid());
	}

	@Test
	public void firstLoginPageCreatesAdmin() throws Exception {
		inTx(s -> {
			dao.deleteUser("admin");
			return null;
		});
		// Just showing the login page when there is no admin creates admin with password admin.
		mvc.perform(get("/login.do")).andExpect(view().name("login"));
		assertNotNull(inTx(s -> dao.getUser("admin", "admin")));
	}

	@Test
	public void singleSignOnCreatesInternalUser() throws Exception {
		// The remote user has the form DOMAIN\name.surname. The assertions show what the user is
		// built from: name and surname from the dotted part, an email from that part and the
		// lower-cased domain without its underscore, and the internal profile.
		MvcResult r = mvc.perform(get("/ldaplogin.do").with(req -> {
			req.setRemoteUser("EXAMPLE_CO\\giulia.neri");
			return req;
		})).andExpect(redirectedUrl("send.do")).andReturn();
		assertEquals("EXAMPLE_CO\\giulia.neri", r.getRequest().getSession().getAttribute("user"));
		IUser u = inTx(s -> dao.getUser("EXAMPLE_CO\\giulia.neri"));
		assertEquals("giulia", u.getName());
		assertEquals("neri", u.getSurname());
		assertEquals("giulia.neri@exampleco.example", u.getEmail());
		assertEquals(UserType.internal, u.getProfile());
	}

	@Test
	public void settingsAreSavedAndTestMailSent() throws Exception {
		MockHttpSession vAdmin = session(user("admin", UserType.admin));
		String vPort = "" + mail.getSmtp().getPort();
		// Builds a full settings form in which only the application URL varies, so each save
		// changes nothing else.
		Function<String, MockHttpServletRequestBuilder> vSave = url -> post("/settings.do").session(vAdmin).param("notallowed", config.getNotAllowedPatternString())
				.param("app_url", url).param("app_name", "Portal").param("app_email", "portal@teleporter.example")
				.param("repository_dir", repo.getPath()).param("mail_smtp", "127.0.0.1").param("mail_smtp_port", vPort)
				.param("mail_user", "").param("mail_password", "");
		mvc.perform(vSave.apply("https://secure.example/"));
		mvc.perform(get("/settings.do").session(vAdmin)).andExpect(model().attribute("app_url", "https://secure.example"));
		mvc.perform(vSave.apply("teleporter.example/")).andExpect(redirectedUrl("settings.do"));
		mvc.perform(get("/settings.do").session(vAdmin)).andExpect(view().name("settings"))
				.andExpect(model().attribute("app_url", "http://teleporter.example"))
				.andExpect(model().attribute("app_name", "Portal")).andExpect(model().attribute("mail_smtp_port", vPort))
				.andExpect(model().attribute("notallowed", config.getNotAllowedPatternString()))
				.andExpect(model().attribute("mail_tested", false));

		mvc.perform(get("/settings.do").param("testemail", "1").session(vAdmin))
				.andExpect(model().attribute("mail_ok", true)).andExpect(model().attribute("mail_tested", true));
		assertTrue(mailsTo("portal@teleporter.example").get(0).contains("Subject: Test mail"));
	}

	@Test
	public void noLicenceKeepsSendAndReceiveClosed() throws Exception {
		MockHttpSession vAdmin = session(user("admin", UserType.admin));
		// The licence attribute stays null both before and after uploading a file that is not a
		// licence.
		mvc.perform(get("/license.do").session(vAdmin)).andExpect(view().name("user/license"))
				.andExpect(model().attribute("license", (Object) null));
		mvc.perform(upload("/license.do", "fake.lic", "not a licence").session(vAdmin)).andExpect(view().name("user/license"));
		mvc.perform(get("/license.do").session(vAdmin)).andExpect(model().attribute("license", (Object) null));

		MockHttpSession vUser = session(user("sender", UserType.internal));
		// Without licensed(), send.do and receive.do both answer with the unlicensed view, and no
		// idp attribute enters the session.
		mvc.perform(get("/send.do").session(vUser)).andExpect(view().name("unlicensed"));
		mvc.perform(get("/receive.do").session(vUser)).andExpect(view().name("unlicensed"));
		assertNull(vUser.getAttribute("idp"));
	}

	@Test
	public void forgottenPasswordIsMailed() throws Exception {
		IUser u = user("forgetful", UserType.external);
		// The mail carries the username and the plain password, which is PWD for users made by
		// user().
		mvc.perform(post("/forgot.do").param("email", u.getEmail())).andExpect(view().name("dialog/ok"))
				.andExpect(model().attribute("messagecode", "forgot.ok.message"));
		String vMail = mailsTo(u.getEmail()).get(0);
		assertTrue(vMail.contains("Username: " + u.getUsername()));
		assertTrue(vMail.contains("Password: " + PWD));
	}

	@Test
	public void profileChangesPasswordOnlyWithTheOldOne() throws Exception {
		IUser u = user("profiled", UserType.internal);
		MockHttpSession vSession = session(u);
		mvc.perform(get("/profile.do").session(vSession)).andExpect(view().name("user/profile"));
		// Three attempts are made: a wrong old password, mismatching new ones, then a valid
		// change. Only the last changes the stored password, which is checked by looking the user
		// up with each password.
		mvc.perform(post("/changepassword.do").session(vSession).param("old", "wrong").param("new", "n1").param("new2", "n1"))
				.andExpect(model().attribute("message", "old password is wrong"));
		mvc.perform(post("/changepassword.do").session(vSession).param("old", PWD).param("new", "n1").param("new2", "n2"))
				.andExpect(model().attribute("message", "new passwords mismatches"));
		mvc.perform(post("/changepassword.do").session(vSession).param("old", PWD).param("new", "n1").param("new2", "n1"))
				.andExpect(model().attribute("message", "Password changed"));
		assertNotNull(inTx(s -> dao.getUser(u.getUsername(), "n1")));
		assertNull(inTx(s -> dao.getUser(u.getUsername(), PWD)));
	}

	@Test
	public void dialogsLinkOrRedirect() throws Exception {
		// The three test dialogs differ in how they continue: no next step, a link to login.do
		// with the text dialog.ok, or a next step with no link and a timeout of 5.
		mvc.perform(get("/test/dialog.do")).andExpect(view().name("dialog/ok")).andExpect(model().attribute("next", false));
		mvc.perform(get("/test/dialog2.do")).andExpect(model().attribute("showlink", true))
				.andExpect(model().attribute("nexttext", "dialog.ok")).andExpect(model().attribute("nextpage", "/login.do"));
		mvc.perform(get("/test/dialog3.do")).andExpect(model().attribute("next", true))
				.andExpect(model().attribute("showlink", false)).andExpect(model().attribute("timeout", 5));
	}
}
