/*
 * Covers a package's life from draft to clean-up through MockMvc, with DeliveryService calls for
 * setup. Composing goes through send.do: the GET creates a draft and stores its id in the session
 * attribute "idp". The file and recipient calls that follow find the draft through that attribute,
 * and the POST sends it, after which the attribute is gone. sentPackage builds already-sent
 * packages for the tests that cover receiver codes, password-gated downloads and completion mails.
 * Spot uploads, the clean-up jobs and SessionListener are checked by their effects on the dao and
 * on the folder under repo.
 */
package it.ralteren.teleporter.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.model;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.redirectedUrl;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.view;

import it.ralteren.teleporter.WebTestSupport;
import it.ralteren.teleporter.domain.Group;
import it.ralteren.teleporter.domain.IDeliverable;
import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.domain.IReceiver;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.domain.StatoPacco;
import it.ralteren.teleporter.domain.UserType;
import it.ralteren.teleporter.jobs.CleanupJobs;
import it.ralteren.teleporter.service.DeliveryService;
import it.ralteren.teleporter.web.http.SessionListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpSessionEvent;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.mock.web.MockHttpSession;

/**
 * Compose and send, download, upload requests, spot uploads and the clean-ups.
 */
public class SendJobsTest extends WebTestSupport {

	/**
	 * Used to build and send packages directly, skipping the compose pages.
	 */
	@Autowired
	private DeliveryService delivery;

	/**
	 * One named user, one address, and a group holding a member plus a spot address give four
	 * receivers. Each receiver must get exactly one mail carrying its own download code.
	 */
	@Test
	public void composeAndSendMailsEveryRecipientItsCode() throws Exception {
		licensed();
		IUser vSender = user("sender", UserType.internal);
		IUser vTo = user("to", UserType.external);
		IUser vMember = user("member", UserType.external);
		long vGroup = inTx(s -> {
			Group g = new Group();
			g.setName(unique("group"));
			g.setOwner(dao.getUser(vSender.getUsername()));
			g.addUser(dao.getUser(vMember.getUsername()));
			g.addSpotUser("spot@outside.example");
			dao.save(g);
			return g.getId();
		});
		MockHttpSession vSession = session(vSender);
		mvc.perform(get("/send.do").session(vSession)).andExpect(view().name("send_jq"));
		// The draft's id is kept here. The upload and add calls below reach the package through
		// this session attribute.
		Long vId = (Long) vSession.getAttribute("idp");
		// An upload without the session is refused with 403 and attaches nothing, which the file
		// count of 1 confirms later.
		mvc.perform(upload("/file_upload.do?idpacco=" + vId, "other.txt", "not mine")).andExpect(status().isForbidden());
		mvc.perform(upload("/file_upload.do?idpacco=" + vId, "plan.txt", "the plan").session(vSession)).andExpect(content().string("1"));
		mvc.perform(get("/user_add.do").param("user", vTo.getUsername()).session(vSession)).andExpect(view().name("frag/lista_destinatari"));
		mvc.perform(get("/address_add.do").param("address", "out@outside.example").session(vSession));
		mvc.perform(get("/group_add.do").param("group", "" + vGroup).session(vSession));
		mvc.perform(post("/send.do").session(vSession).param("expires", "5").param("password", "secret").param("comment", "see attached"))
				.andExpect(view().name("dialog/ok")).andExpect(model().attribute("messagecode", "send.ok.message"));

		inTx(s -> {
			IPacco p = dao.loadPacco(vId);
			assertTrue(p.isSent());
			assertEquals("secret", p.getPassword());
			// The gap between sent and expiry dates is truncated to whole days. A gap even one
			// millisecond short of 5 days would read 4.
			assertEquals(5, TimeUnit.MILLISECONDS.toDays(p.getExpireDate().getTime() - p.getSentDate().getTime()));
			assertEquals(1, p.getFilesCount());
			assertEquals("plan.txt", p.getFiles().iterator().next().getName());
			assertTrue(p.getFiles().iterator().next().getFile().exists());
			Set<String> vCodes = new HashSet<String>();
			for (IReceiver r : p.getReceivers()) {
				List<String> vMails = mailsTo(r.getEmail());
				assertEquals(r.getEmail(), 1, vMails.size());
				assertTrue(vMails.get(0).contains("http://localhost:8080/download.do?code=" + r.getCode()));
				assertTrue(vMails.get(0).contains("see attached"));
				vCodes.add(r.getCode());
				vCodes.add(r.getDeliverables().get(0).getCode());
			}
			assertEquals(4, p.getReceivers().size());
			// Four receivers, each with one receiver code and one deliverable code for the single
			// file, give 8 codes. The set reaches 8 only if no two codes are the same.
			assertEquals(8, vCodes.size());
			return null;
		});
		assertNull(vSession.getAttribute("idp"));
	}

	@Test
	public void forbiddenFileIsNotSentAndRecipientsCanBeRemoved() throws Exception {
		licensed();
		IUser vSender = user("sender", UserType.internal);
		IUser vTo = user("to", UserType.external);
		long vGroup = inTx(s -> {
			Group g = new Group();
			g.setName(unique("group"));
			// A group with no owner and no members. Adding it and then removing it must leave no
			// receiver behind.
			dao.save(g);
			return g.getId();
		});
		MockHttpSession vSession = session(vSender);
		mvc.perform(get("/send.do").session(vSession));
		Long vId = (Long) vSession.getAttribute("idp");
		mvc.perform(get("/file_add.do").param("name", "notes.txt").param("comment", "[comment]").session(vSession))
				.andExpect(view().name("frag/lista_files"));
		long vNotes = inTx(s -> dao.loadPacco(vId).getFiles().iterator().next().getId());
		// Deleting a file redirects back to the compose page for the same draft.
		mvc.perform(get("/file_del.do").param("id", "" + vNotes).session(vSession)).andExpect(redirectedUrl("/send.do?idp=" + vId));
		// After notes.txt is deleted, setup.exe is the package's only file. Its presence makes the
		// send fail with the badfile message.
		mvc.perform(upload("/file_upload.do?idpacco=" + vId, "setup.exe", "MZ").session(vSession));
		mvc.perform(get("/user_add.do").param("user", vTo.getUsername()).session(vSession));
		mvc.perform(get("/group_add.do").param("group", "" + vGroup).session(vSession));
		mvc.perform(get("/address_add.do").param("address", "victim@outside.example").session(vSession));
		mvc.perform(get("/user_del.do").param("user", vTo.getUsername()).session(vSession));
		mvc.perform(get("/group_del.do").param("grp", "" + vGroup).session(vSession));
		mvc.perform(get("/user_list.do").session(vSession)).andExpect(view().name("frag/lista_destinatari"));

		// The failed send leaves the package unsent, with only the plain address as receiver, and
		// mails no one.
		mvc.perform(post("/send.do").session(vSession).param("expires", "5"))
				.andExpect(model().attribute("messagecode", "send.badfile.message"));
		inTx(s -> {
			IPacco p = dao.loadPacco(vId);
			assertFalse(p.isSent());
			assertEquals(1, p.getFilesCount());
			assertEquals("victim@outside.example", p.getReceivers().iterator().next().getEmail());
			assertEquals(1, p.getReceivers().size());
			return null;
		});
		assertTrue(mailsTo("victim@outside.example").isEmpty());
	}

	/**
	 * A package with a.txt and b.txt, sent through DeliveryService to each address.
	 */
	private long sentPackage(IUser pSender, String pPassword, String... pTo) throws Exception {
		long vId = delivery.loadOrCreatePacco(null, pSender.getUsername()).getId();
		for (String t : pTo) {
			delivery.addAddress(vId, t);
		}
		for (String n : new String[] { "a.txt", "b.txt" }) {
			// Each file is written into the package's folder under repo and holds its own name as
			// text. This lets a download be checked against the name.
			File f = new File(repo, vId + File.separator + n);
			FileUtils.writeStringToFile(f, n, "UTF-8");
			delivery.addFile(vId, f, n, "");
		}
		// pPassword may be null, as the clean-up test passes it.
		delivery.send(vId, 7, true, true, pPassword, "c");
		return vId;
	}

	@Test
	public void downloadWithPasswordRecordsDeliveryAndCompletes() throws Exception {
		IUser vSender = user("sender", UserType.internal);
		long vId = sentPackage(vSender, "secret", "reader@outside.example");
		// The receiver code is stored under the key "receiver" and each deliverable code under its
		// file name. The keys therefore come out as "receiver", "a.txt" and "b.txt".
		Map<String, String> vCodes = inTx(s -> {
			Map<String, String> m = new HashMap<String, String>();
			IReceiver r = dao.loadPacco(vId).getReceivers().iterator().next();
			m.put("receiver", r.getCode());
			for (IDeliverable d : r.getDeliverables()) m.put(d.getFile().getName(), d.getCode());
			return m;
		});
		String vCode = vCodes.get("receiver");
		MockHttpSession vSession = new MockHttpSession();
		// Before the password is given, both the file and the zip request bounce back to the
		// download page.
		mvc.perform(get("/getfile.do").param("code", vCodes.get("a.txt"))).andExpect(redirectedUrl("download.do?code=" + vCode));
		mvc.perform(get("/getzip.do").param("code", vCode)).andExpect(redirectedUrl("download.do?code=" + vCode));
		mvc.perform(get("/download.do").param("code", vCode).session(vSession)).andExpect(view().name("dialog/pwd"));
		// The right password is remembered in this session. The download page that follows opens
		// without asking again.
		mvc.perform(post("/pwd.do").param("code", vCode).param("pwd", "secret").session(vSession))
				.andExpect(redirectedUrl("download.do?code=" + vCode));
		mvc.perform(get("/download.do").param("code", vCode).session(vSession)).andExpect(view().name("download"));

		String vBody = mvc.perform(get("/getfile.do").param("code", vCodes.get("a.txt")).session(vSession)).andReturn().getResponse().getContentAsString();
		assertEquals("a.txt", vBody);
		// Downloading a.txt deletes it from the package folder and mails the sender a notice
		// naming the file.
		assertFalse(new File(repo, vId + File.separator + "a.txt").exists());
		assertTrue(mailsTo(vSender.getEmail()).get(0).contains("has downloaded the file a.txt"));

		byte[] vZip = mvc.perform(get("/getzip.do").param("code", vCode).session(vSession)).andReturn().getResponse().getContentAsByteArray();
		ZipInputStream vIn = new ZipInputStream(new ByteArrayInputStream(vZip));
		// The zip holds only b.txt, since a.txt is already gone. Fetching it completes the
		// package.
		assertEquals("b.txt", vIn.getNextEntry().getName());
		assertNull(vIn.getNextEntry());
		inTx(s -> {
			IPacco p = dao.loadPacco(vId);
			assertEquals(StatoPacco.completed, p.getState());
			assertTrue(p.isComplete());
			return null;
		});
		assertTrue(mailsTo(vSender.getEmail()).toString().contains("Subject: Package downloaded"));
		// After completion, a download without a session reports the package complete instead of
		// asking for the password.
		mvc.perform(get("/download.do").param("code", vCode)).andExpect(model().attribute("messagecode", "download.receiver.complete"));
	}

	@Test
	public void uploadRequestMailsTheSpotLink() throws Exception {
		IUser vUser = user("asker", UserType.internal);
		mvc.perform(post("/receive.do").session(session(vUser)).param("address", "giver@outside.example").param("comment", "the drawings"))
				.andExpect(view().name("dialog/ok")).andExpect(model().attribute("messageParam1", "giver@outside.example"));
		String vMail = mailsTo("giver@outside.example").get(0);
		assertTrue(vMail.contains("http://localhost:8080/spotsend.do?code=" + spotCode("giver@outside.example")));
		assertTrue(vMail.contains("the drawings"));
	}

	@Test
	public void spotUploadSendsToTheAskerOnce() throws Exception {
		IUser vUser = user("asker", UserType.internal);
		delivery.generateUploadRequest(vUser.getUsername(), "outsider@outside.example", "please");
		String vCode = spotCode("outsider@outside.example");
		MockHttpSession vSession = new MockHttpSession();
		mvc.perform(get("/spotsend.do").param("code", vCode).session(vSession)).andExpect(view().name("send/spotsend"))
				.andExpect(model().attribute("dest", vUser));
		Long vId = (Long) vSession.getAttribute("idp");
		mvc.perform(upload("/file_upload.do?idpacco=" + vId, "photo.jpg", "jpeg").session(vSession));
		mvc.perform(post("/spotsend.do").session(vSession)).andExpect(view().name("dialog/ok"));

		String vMail = mailsTo(vUser.getEmail()).get(0);
		String vReceiver = inTx(s -> dao.loadPacco(vId).getReceivers().iterator().next().getCode());
		assertTrue(vMail.contains("download.do?code=" + vReceiver));
		assertTrue(vMail.contains("outsider@outside.example sent you some files"));
		mvc.perform(get("/spotsend.do").param("code", vCode)).andExpect(redirectedUrl("login.do"));
	}

	@Test
	public void cleanupJobsRemoveExpiredAndUnsentPackages() throws Exception {
		IUser vSender = user("sender", UserType.internal);
		long vExpired = sentPackage(vSender, null, "late@outside.example");
		inTx(s -> {
			// Setting expires to -1 is enough for deleteExpired to mark the package expired and
			// remove its files, as the checks below show.
			dao.loadPacco(vExpired).setExpires(-1);
			return null;
		});
		long vUnsent = delivery.loadOrCreatePacco(null, vSender.getUsername()).getId();
		// The jobs are taken from the context and called directly, so no schedule is involved.
		CleanupJobs vJobs = wac.getBean(CleanupJobs.class);
		vJobs.deleteExpired();
		vJobs.deleteUnsent();
		assertEquals(StatoPacco.expired, inTx(s -> dao.loadPacco(vExpired).getState()));
		assertFalse(new File(repo, vExpired + File.separator + "a.txt").exists());
		assertNull(inTx(s -> dao.loadPacco(vUnsent)));
	}

	@Test
	public void endedSessionDeletesItsUnsentPackage() throws Exception {
		IUser vSender = user("sender", UserType.internal);
		long vId = delivery.loadOrCreatePacco(null, vSender.getUsername()).getId();
		assertTrue(new File(repo, "" + vId).isDirectory());
		// Registers wac under FrameworkServlet's context attribute for a servlet named springapp.
		// SessionListener can then reach the application's beans through the servlet context.
		wac.getServletContext().setAttribute("org.springframework.web.servlet.FrameworkServlet.CONTEXT.springapp", wac);
		MockHttpSession vSession = new MockHttpSession(wac.getServletContext());
		vSession.setAttribute("idp", vId);
		// Ending a session that holds idp deletes both the unsent package's record and its folder
		// under repo.
		new SessionListener().sessionDestroyed(new HttpSessionEvent(vSession));
		assertNull(inTx(s -> dao.loadPacco(vId)));
		assertFalse(new File(repo, "" + vId).exists());
	}
}
