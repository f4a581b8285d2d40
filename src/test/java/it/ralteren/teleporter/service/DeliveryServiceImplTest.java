/*
 * Integration tests drive DeliveryService inside the Spring context set up by WebTestSupport. Its
 * helpers user, inTx, dao, repo and config create users, run work in a transaction and reach the
 * DAO, storage root and settings. Each test builds its own package or spot codes, then checks
 * state by reloading it in a fresh transaction.
 */
package it.ralteren.teleporter.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import it.ralteren.teleporter.WebTestSupport;
import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.domain.IReceiver;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.domain.StatoPacco;
import it.ralteren.teleporter.domain.UserType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.mail.MessagingException;

import org.apache.commons.io.FileUtils;
import org.hibernate.SessionFactory;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The rules of DeliveryServiceImpl: spot codes, file removal and completion, rollback of a send.
 */
public class DeliveryServiceImplTest extends WebTestSupport {

	@Autowired
	private DeliveryService delivery;

	@Autowired
	private SessionFactory factory;

	@Test
	public void spotCodesAreRefusedWhenUsedOrOlderThanSevenDays() throws Exception {
		IUser vUser = user("asker", UserType.internal);
		delivery.generateUploadRequest(vUser.getUsername(), "used@outside.example", "");
		delivery.generateUploadRequest(vUser.getUsername(), "old@outside.example", "");
		String vUsed = spotCode("used@outside.example");
		String vOld = spotCode("old@outside.example");
		assertTrue(delivery.isValidSpotUpload(vUsed));
		delivery.invalidateSpot(vUsed);
		assertFalse(delivery.isValidSpotUpload(vUsed));
		inTx(s -> factory.getCurrentSession().createQuery("update SpotUpload set created = :created where code = :code")
				.setTimestamp("created", new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8)))
				.setString("code", vOld).executeUpdate());
		assertFalse(delivery.isValidSpotUpload(vOld));
		assertFalse(delivery.isValidSpotUpload("no such code"));
	}

	/**
	 * Creates a new unsent package for "sender" and writes one shared file into that package's
	 * folder under repo. It adds the file, then adds each address, which becomes a plain recipient
	 * unless it matches a registered user. Returns the package id.
	 */
	private long packageTo(String... pTo) throws Exception {
		long vId = delivery.loadOrCreatePacco(null, user("sender", UserType.internal).getUsername()).getId();
		File f = new File(repo, vId + File.separator + "shared.txt");
		FileUtils.writeStringToFile(f, "shared", "UTF-8");
		delivery.addFile(vId, f, "shared.txt", "");
		for (String t : pTo) delivery.addAddress(vId, t);
		return vId;
	}

	@Test
	public void fileIsRemovedOnlyWhenEveryReceiverHasIt() throws Exception {
		long vId = packageTo("first@outside.example", "second@outside.example");
		delivery.send(vId, 7, false, false, null, "");
		// Reads, inside a transaction, the code of the first deliverable of each receiver, one per
		// receiver since the package holds a single file.
		List<String> vCodes = inTx(s -> {
			List<String> l = new ArrayList<String>();
			for (IReceiver r : dao.loadPacco(vId).getReceivers()) l.add(r.getDeliverables().get(0).getCode());
			return l;
		});
		File f = new File(repo, vId + File.separator + "shared.txt");
		delivery.delivered(vCodes.get(0));
		assertTrue(f.exists());
		assertEquals(StatoPacco.downloading, inTx(s -> dao.loadPacco(vId).getState()));
		delivery.delivered(vCodes.get(1));
		assertFalse(f.exists());
		assertEquals(StatoPacco.completed, inTx(s -> dao.loadPacco(vId).getState()));
	}

	@Test
	public void sendIsRolledBackWhenAMailFails() throws Exception {
		long vId = packageTo("unreachable@outside.example");
		inTx(s -> {
			config.setMailSmtpPort("1");
			return null;
		});
		try {
			delivery.send(vId, 7, false, false, null, "");
			fail("the mail server is closed");
		} catch (MessagingException expected) {
			inTx(s -> {
				IPacco p = dao.loadPacco(vId);
				assertFalse(p.isSent());
				assertNull(p.getReceivers().iterator().next().getCode());
				return null;
			});
		}
	}
}
