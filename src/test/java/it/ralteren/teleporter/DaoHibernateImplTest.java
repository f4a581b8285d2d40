/*
 * Exercises ApplicationDao queries against the shared in-memory database. Each test makes uniquely
 * named users, changes state in one transaction and runs the queries in a later one, so the
 * queries see committed data. Rows from other tests remain in the database, so results are checked
 * for the test's own objects rather than by total counts, except where a fresh user limits them.
 */
package it.ralteren.teleporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.domain.IReceiver;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.domain.StatoPacco;
import it.ralteren.teleporter.domain.UserType;
import it.ralteren.teleporter.service.DeliveryService;

import java.util.Collection;
import java.util.Collections;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The queries the jobs rest on.
 */
public class DaoHibernateImplTest extends WebTestSupport {

	@Autowired
	private DeliveryService delivery;

	/**
	 * Matches by id, since the lists may also hold packages made by other tests.
	 */
	private static boolean holds(Collection<IPacco> pList, long pId) {
		for (IPacco p : pList) {
			if (p.getId() == pId) return true;
		}
		return false;
	}

	@Test
	public void searchUserMatchesPartsButNotDeletedUsers() {
		// Both users get the prefix Quixote with different counter numbers, e.g. Quixote5 and
		// Quixote6.
		IUser vKept = user("Quixote", UserType.external);
		IUser vDeleted = user("Quixote", UserType.external);
		inTx(s -> {
			dao.getUser(vDeleted.getUsername()).setDeleted(true);
			return null;
		});
		inTx(s -> {
			// For Quixote5 the term is XOTE5, an upper-case middle part of the username.
			assertEquals(Collections.singletonList(vKept), dao.searchUser(vKept.getUsername().toUpperCase().substring(3)));
			assertTrue(dao.searchUser("quixot").contains(vKept));
			// Matching ignores case, and the deleted user drops out even though it matches too.
			assertFalse(dao.searchUser("quixot").contains(vDeleted));
			return null;
		});
	}

	@Test
	public void searchUserLinkedToFindsOnlyWhoLinkedMe() {
		IUser vCreator = user("Kappa", UserType.internal);
		IUser vStranger = user("Kappa", UserType.internal);
		IUser vMe = user("guest", UserType.external);
		inTx(s -> {
			dao.getUser(vCreator.getUsername()).addLinked(dao.getUser(vMe.getUsername()));
			return null;
		});
		inTx(s -> {
			// Only the creator, who linked vMe, comes back. The stranger matches kappa in a plain
			// search, so the link is what excludes it.
			assertEquals(Collections.singletonList(vCreator), dao.searchUserLinkedTo(vMe.getUsername(), "kappa"));
			assertTrue(dao.searchUser("kappa").contains(vStranger));
			return null;
		});
	}

	@Test
	public void sentPackagesAreFoundByReceiverMonthAndExpiry() throws Exception {
		IUser vTo = user("receiver", UserType.internal);
		// Two packages from two different senders go to the same receiver. Only vSent is sent, so
		// vUnsent shows what the queries must skip.
		long vSent = delivery.loadOrCreatePacco(null, user("sender", UserType.internal).getUsername()).getId();
		delivery.addUser(vSent, vTo.getUsername());
		long vUnsent = delivery.loadOrCreatePacco(null, user("sender", UserType.internal).getUsername()).getId();
		delivery.addUser(vUnsent, vTo.getUsername());
		delivery.send(vSent, 7, false, false, null, "");
		inTx(s -> {
			IUser u = dao.getUser(vTo.getUsername());
			assertTrue(holds(dao.getPaccoHistoryByUserInMonth(u, 0), vSent));
			assertFalse(holds(dao.getPaccoHistoryByUserInMonth(u, 0), vUnsent));
			assertFalse(holds(dao.getPaccoHistoryByUserInMonth(u, -1), vSent));
			// vTo is new, so its only available receiver entry is the one for vSent.
			assertEquals(1, dao.getAvailableReceiverByUser(u).size());
			IReceiver r = dao.getAvailableReceiverByUser(u).get(0);
			assertEquals(vSent, r.getPacco().getId());
			assertFalse(holds(dao.getAllExpiredPacco(), vSent));
			// The expiry change is committed when this callback ends, so the next transaction's
			// query sees it.
			dao.loadPacco(vSent).setExpires(-1);
			return null;
		});
		inTx(s -> {
			assertTrue(holds(dao.getAllExpiredPacco(), vSent));
			// Once marked expired, the package leaves getAllExpiredPacco, which the last check
			// confirms.
			dao.loadPacco(vSent).setState(StatoPacco.expired);
			return null;
		});
		assertFalse(inTx(s -> holds(dao.getAllExpiredPacco(), vSent)));
	}
}
