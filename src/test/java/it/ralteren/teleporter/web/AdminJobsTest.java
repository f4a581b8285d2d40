/*
 * Drives the account, group, report and JSON controllers through MockMvc and then checks what they
 * stored by reading it back through the dao inside inTx. Each test makes its own users with
 * user(...) and names from unique(...), so one test's data does not satisfy another test's checks.
 * A session built by session(user) stands for a logged-in request. The same request sent without a
 * session shows that a protected endpoint refuses or redirects. Outgoing mail is read back with
 * mailsTo and matched on fixed fragments such as the password or username lines. DeliveryService
 * is called directly wherever a package or upload request has to exist before a page is requested.
 */
package it.ralteren.teleporter.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import it.ralteren.teleporter.WebTestSupport;
import it.ralteren.teleporter.domain.Activity;
import it.ralteren.teleporter.domain.Group;
import it.ralteren.teleporter.domain.IGroup;
import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.domain.UserType;
import it.ralteren.teleporter.service.DeliveryService;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;

/**
 * Users, groups, history, log, status and the JSON look-ups.
 */
public class AdminJobsTest extends WebTestSupport {

	/**
	 * Wired so tests can build packages, add receivers and file upload requests without going
	 * through the compose pages.
	 */
	@Autowired
	private DeliveryService delivery;

	/**
	 * An internal user who creates someone through create.do gets a new external account linked to
	 * itself. The new user is mailed its generated password and the creator's name. An external
	 * session asking for the same page is sent back to login.
	 */
	@Test
	public void internalUserCreatesLinkedExternalUser() throws Exception {
		IUser vMe = user("creator", UserType.internal);
		String vEmail = unique("guest") + "@outside.example";
		mvc.perform(post("/create.do").session(session(vMe)).param("email", vEmail).param("name", "Gino")
				.param("surname", "Rossi").param("company", "Out")).andExpect(view().name("create"))
				.andExpect(model().attribute("message", "The user Gino Rossi has been created and told by mail"));
		// Looked up by e-mail because the request carries no username. The password stored here is
		// the one the mail must quote.
		IUser vNew = inTx(s -> dao.getUserByEmail(vEmail));
		assertEquals(UserType.external, vNew.getProfile());
		// The creator is reloaded rather than read from the session copy, so the link must really
		// have been persisted.
		assertTrue(inTx(s -> dao.getUser(vMe.getUsername()).hasLinked(vEmail)));
		String vMail = mailsTo(vEmail).get(0);
		assertTrue(vMail.contains("Password: " + vNew.getPassword()));
		assertTrue(vMail.contains("From: creator"));
		mvc.perform(get("/create.do").session(session(vNew))).andExpect(view().name("redirect:login.do"));
	}

	/**
	 * One user goes through create, edit, profile switch, sorted report, CSV export, delete and
	 * re-import. Each step depends on the data left by the one before it.
	 */
	@Test
	public void adminManagesUsersAndTheirCsv() throws Exception {
		MockHttpSession vAdmin = session(user("admin", UserType.admin));
		String vName = unique("internal");
		mvc.perform(post("/createuser.do").session(vAdmin).param("username", vName).param("email", vName + "@users.example")
				.param("name", "Ivo").param("surname", "Zeta").param("company", "ACME"));
		// The welcome mail is the only check that createuser.do ran, because its response is never
		// examined.
		assertTrue(mailsTo(vName + "@users.example").get(0).contains("Username: " + vName));
		mvc.perform(post("/users/edit.do").session(vAdmin).param("username", vName).param("name", "Iva").param("surname", "Zeta")
				.param("company", "ACME").param("email", vName + "@users.example"));
		mvc.perform(get("/users/edit.do").session(vAdmin).param("username", vName)).andExpect(view().name("user/edit"));
		// After switchuser.do the stored profile is external. The re-import at the end is expected
		// to keep that profile.
		mvc.perform(get("/switchuser.do").session(vAdmin).param("username", vName));
		IUser vUser = inTx(s -> dao.getUser(vName));
		assertEquals("Iva", vUser.getName());
		assertEquals(UserType.external, vUser.getProfile());

		// With sort=username and sortorder=desc the loop needs each adjacent pair strictly
		// descending, e.g. "b" before "a". Two equal usernames would fail the check.
		MvcResult r = mvc.perform(get("/reports/users.do").session(vAdmin).param("sort", "username").param("sortorder", "desc"))
				.andExpect(view().name("reports/users")).andReturn();
		@SuppressWarnings("unchecked")
		List<IUser> vUsers = (List<IUser>) r.getModelAndView().getModel().get("users");
		for (int i = 1; i < vUsers.size(); i++) {
			assertTrue(vUsers.get(i - 1).getUsername().compareTo(vUsers.get(i).getUsername()) > 0);
		}
		// The model's externalCount must match the external users counted in the very list that
		// was returned, so both have to come from the same set.
		int vExternal = 0;
		for (IUser u : vUsers) vExternal += u.getProfile() == UserType.external ? 1 : 0;
		assertEquals(vExternal, r.getModelAndView().getModel().get("externalCount"));

		// Without a session, export answers 403 with an empty body. Import, further down,
		// redirects to login instead.
		mvc.perform(get("/users/export.do")).andExpect(status().isForbidden()).andExpect(content().string(""));
		String vCsv = mvc.perform(get("/users/export.do").session(vAdmin)).andReturn().getResponse().getContentAsString();
		// Each CSV field is quoted and the row carries the stored password value. The re-import
		// relies on that value to restore the same credentials.
		assertTrue(vCsv.contains("\"" + vName + "\",\"" + vUser.getPassword() + "\",\"" + vName + "@users.example\",\"Iva\""));

		mvc.perform(get("/deleteuser.do").session(vAdmin).param("username", vName));
		assertNull(inTx(s -> dao.getUser(vName)));
		// Cuts the deleted user's row from its opening quote to the end of the line, making a
		// one-line upload. The row must be followed by a newline, because indexOf returning -1
		// would make substring throw.
		String vLine = vCsv.substring(vCsv.indexOf("\"" + vName + "\""));
		MockMultipartFile vFile = new MockMultipartFile("file", vLine.substring(0, vLine.indexOf('\n')).getBytes());
		// An import without a session redirects to login, and the next check shows it created
		// nothing.
		mvc.perform(fileUpload("/users/import.do").file(vFile)).andExpect(redirectedUrl("/login.do"));
		assertNull(inTx(s -> dao.getUser(vName)));
		mvc.perform(fileUpload("/users/import.do").file(vFile).session(vAdmin))
				.andExpect(model().attribute("messagecode", "reports.users.import.message.ok"));
		IUser vBack = inTx(s -> dao.getUser(vName));
		// The re-imported user accepts the exported password value, and its profile comes back as
		// external.
		assertTrue(vBack.hasPassword(vUser.getPassword()));
		assertEquals(UserType.external, vBack.getProfile());
	}

	/**
	 * Gives one user every tie it can have before it is deleted: a link from another user,
	 * membership of someone else's group, a group it owns, a sent package, a received package and
	 * a spot upload request. Afterwards each tie must be either removed or detached.
	 */
	@Test
	public void deletedUserLeavesNoLinksGroupsPackagesOrSpotUploads() throws Exception {
		IUser vOwner = user("owner", UserType.internal);
		IUser vDead = user("dead", UserType.internal);
		// Returns the id of the group the doomed user owns. This lets the test show that owned
		// groups are deleted while joined groups survive with the member removed.
		long vOwn = inTx(s -> {
			IUser o = dao.getUser(vOwner.getUsername());
			IUser d = dao.getUser(vDead.getUsername());
			o.addLinked(d);
			Group g = new Group();
			g.setName(unique("g"));
			g.setOwner(o);
			g.addUser(d);
			dao.save(g);
			Group own = new Group();
			own.setName(unique("own"));
			own.setOwner(d);
			dao.save(own);
			return own.getId();
		});
		long vSent = delivery.loadOrCreatePacco(null, vDead.getUsername()).getId();
		delivery.addUser(vSent, vOwner.getUsername());
		long vReceived = delivery.loadOrCreatePacco(null, vOwner.getUsername()).getId();
		delivery.addUser(vReceived, vDead.getUsername());
		// The spot request is found again later by its outside address, in the last check.
		delivery.generateUploadRequest(vDead.getUsername(), "spot@dead.example", "");

		mvc.perform(get("/deleteuser.do").session(session(user("admin", UserType.admin))).param("username", vDead.getUsername()));
		inTx(s -> {
			assertNull(dao.getUser(vDead.getUsername()));
			IUser o = dao.getUser(vOwner.getUsername());
			assertFalse(o.hasLinked(vDead.getUsername()));
			assertTrue(dao.getGroups(o).get(0).getUsers().isEmpty());
			IPacco p = dao.loadPacco(vSent);
			// The sent package survives with no sender user but keeps the sender's e-mail address,
			// so it still records who sent it.
			assertNull(p.getMittente());
			assertEquals(vDead.getEmail(), p.getMailMittente());
			// The receiver row of the received package stays in place with only its user cleared.
			assertNull(dao.loadPacco(vReceived).getReceivers().iterator().next().getUser());
			assertTrue(dao.getAllSpotUpload().stream().noneMatch(su -> "spot@dead.example".equals(su.getMittente())));
			assertNull(dao.getGroup(vOwn));
			return null;
		});
	}

	/**
	 * Only the owner can change a group. Add, remove and delete calls from another internal user
	 * leave the group exactly as it was.
	 */
	@Test
	public void groupsGainAndLoseMembers() throws Exception {
		IUser vMe = user("owner", UserType.internal);
		IUser vMember = user("member", UserType.external);
		MockHttpSession vSession = session(vMe);
		String vName = unique("team");
		mvc.perform(get("/groups/create.do").session(vSession).param("name", vName));
		// Taking the first group assumes it is the owner's only one.
		List<IGroup> vGroups = inTx(s -> dao.getGroups(dao.getUser(vMe.getUsername())));
		long vId = vGroups.get(0).getId();
		mvc.perform(get("/groups/list.do").session(vSession)).andExpect(view().name("group/list"));
		mvc.perform(get("/groups/adduser.do").session(vSession).param("id", "" + vId).param("username", vMember.getUsername()));
		mvc.perform(get("/groups/addspotuser.do").session(vSession).param("id", "" + vId).param("username", "a@outside.example"));
		mvc.perform(get("/groups/addspotuser.do").session(vSession).param("id", "" + vId).param("username", "b@outside.example"));
		mvc.perform(get("/groups/removespotuser.do").session(vSession).param("id", "" + vId).param("username", "a@outside.example"));
		mvc.perform(get("/groups/view.do").session(vSession).param("id", "" + vId)).andExpect(view().name("group/view"));
		MockHttpSession vOther = session(user("other", UserType.internal));
		mvc.perform(get("/groups/addspotuser.do").session(vOther).param("id", "" + vId).param("username", "c@outside.example"));
		mvc.perform(get("/groups/removeuser.do").session(vOther).param("id", "" + vId).param("username", vMember.getUsername()));
		mvc.perform(get("/groups/delete.do").session(vOther).param("id", "" + vId));
		inTx(s -> {
			IGroup g = dao.getGroup(vId);
			assertEquals(vName, g.getName());
			// create.do received only a name, yet the group is reserved, so a group created here
			// starts out reserved.
			assertTrue(g.getReserved());
			assertTrue(g.getUsers().contains(vMember));
			assertEquals("[b@outside.example]", g.getSpotusers().toString());
			return null;
		});
		mvc.perform(get("/groups/removeuser.do").session(vSession).param("id", "" + vId).param("username", vMember.getUsername()));
		assertTrue(inTx(s -> dao.getGroup(vId).getUsers().isEmpty()));
		// Once the owner deletes the group, the list page shows the removal message key and the
		// dao no longer finds it.
		mvc.perform(get("/groups/delete.do").session(vSession).param("id", "" + vId));
		mvc.perform(get("/groups/list.do").session(vSession))
				.andExpect(model().attribute("message", "groups.group.remove.complete"));
		assertNull(inTx(s -> dao.getGroup(vId)));
	}

	/**
	 * One sent package holding a 10-byte file feeds the history, log and status views.
	 */
	@Test
	public void historyLogAndStatusShowThePackage() throws Exception {
		IUser vMe = user("sender", UserType.internal);
		long vId = delivery.loadOrCreatePacco(null, vMe.getUsername()).getId();
		File f = new File(repo, vId + File.separator + "big.bin");
		// Ten single-byte UTF-8 characters make exactly the 10 bytes that status reports as
		// dirsize and pacchisize.
		FileUtils.writeStringToFile(f, "0123456789", "UTF-8");
		delivery.addFile(vId, f, "big.bin", "");
		delivery.addAddress(vId, "history@outside.example");
		delivery.send(vId, 7, false, false, null, "");

		// The month parameter picks the list: with 0 this package comes first, with -1 the list is
		// empty.
		MvcResult r = mvc.perform(get("/history.do").session(session(vMe)).param("month", "0")).andExpect(view().name("history")).andReturn();
		assertEquals(vId, ((List<IPacco>) r.getModelAndView().getModel().get("pacchi")).get(0).getId());
		r = mvc.perform(get("/history.do").session(session(vMe)).param("month", "-1")).andReturn();
		assertTrue(((List<?>) r.getModelAndView().getModel().get("pacchi")).isEmpty());

		MockHttpSession vAdmin = session(user("admin", UserType.admin));
		mvc.perform(get("/report.do").session(vAdmin)).andExpect(view().name("report"));
		// The failed login must leave an activity whose param holds the username in brackets. The
		// loop looks through every activity for it.
		mvc.perform(post("/login.do").param("username", vMe.getUsername()).param("password", "wrong"));
		r = mvc.perform(get("/reports/log.do").session(vAdmin)).andExpect(view().name("reports/log")).andReturn();
		boolean vLogged = false;
		for (Object a : (List<?>) r.getModelAndView().getModel().get("activities")) {
			vLogged |= ((Activity) a).getParam().contains("[" + vMe.getUsername() + "]");
		}
		assertTrue(vLogged);
		r = mvc.perform(get("/status.do").session(vAdmin)).andExpect(view().name("status"))
				.andExpect(model().attribute("dirsize", 10L)).andReturn();
		boolean vPresent = false;
		for (Object p : (java.util.Collection<?>) r.getModelAndView().getModel().get("pacchi")) {
			vPresent |= ((IPacco) p).getId() == vId;
		}
		assertTrue(vPresent);
		assertEquals(10L, r.getModelAndView().getModel().get("pacchisize"));
	}

	@Test
	public void jsonLookupsFindUsersAndGroups() throws Exception {
		IUser vMe = user("looker", UserType.internal);
		IUser vFound = user("findme", UserType.external);
		String vGroup = unique("findgroup");
		inTx(s -> {
			Group g = new Group();
			g.setName(vGroup);
			g.setOwner(dao.getUser(vMe.getUsername()));
			g.setReserved(true);
			dao.save(g);
			return null;
		});
		// Each user found is written with its username under both "username" and "id".
		mvc.perform(get("/users.json").session(session(vMe)).param("key", vFound.getUsername()))
				.andExpect(content().string(org.hamcrest.CoreMatchers.containsString("\"username\":\"" + vFound.getUsername() + "\"")))
				.andExpect(content().string(org.hamcrest.CoreMatchers.containsString("\"id\":\"" + vFound.getUsername() + "\"")));
		mvc.perform(get("/usersgroups.json").session(session(vMe)).param("key", vGroup))
				.andExpect(content().string(org.hamcrest.CoreMatchers.containsString("\"value\":\"" + vGroup + "\"")));
		// verify.json answers without a session.
		mvc.perform(get("/verify.json").param("email", vFound.getEmail())).andExpect(content().string("{\"exists\":true}"));
		mvc.perform(get("/ping.json")).andExpect(content().string("{\"pong\":\"\"}"));
	}
}
