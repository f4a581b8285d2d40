/*
 * Tests Pacco in memory without persistence, using a helper that builds users with matching
 * usernames and addresses, and checks deliverable creation, group expansion, password access,
 * expiry arithmetic and completion tracking.
 */
package it.ralteren.teleporter.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PaccoTest {

	private final User sender = user("sender");

	public PaccoTest() {
		
	}

	private static User user(String pName) {
		User u = new User();
		u.setUsername(pName);
		u.setEmail(pName + "@users.example");
		return u;
	}

	/**
	 * Two files for each of two receivers give two deliverables each, stamped with the sender
	 * user's address.
	 */
	@Test
	public void testGetDeliverables() {
		Pacco p = new Pacco(sender);
		p.addFile(new LocalFile(new File("a.txt"), ""));
		p.addFile(new LocalFile(new File("b.txt"), ""));
		p.addDestinatario("out@outside.example");
		p.addDestinatario(user("to"));
		p.createDeliverables();
		for (IReceiver r : p.getReceivers()) {
			assertEquals(2, r.getDeliverables().size());
			assertEquals("sender@users.example", r.getDeliverables().get(0).getSender());
		}
	}

	@Test
	public void explodeGroupsPutsEachMemberInPlaceOfTheGroup() {
		Group g = new Group();
		g.addUser(user("member"));
		g.addSpotUser("spot@outside.example");
		Pacco p = new Pacco(sender);
		p.addDestinatario("direct@outside.example");
		p.addDestinatario(g);
		p.explodeGroups();
		// The direct address keeps first place; the group's user, then its spot address, are
		// appended after it.
		assertEquals(Arrays.asList("direct@outside.example", "member@users.example", "spot@outside.example"), p.getReceiversEmail());
		for (IReceiver r : p.getReceivers()) assertNull(r.getGroup());
	}

	@Test
	public void passwordGuardsAccess() {
		Pacco p = new Pacco(sender);
		assertTrue(p.isAccessible(null));
		p.setPassword("secret");
		assertFalse(p.isAccessible(null));
		assertFalse(p.isAccessible("guess"));
		assertTrue(p.isAccessible("secret"));
	}

	@Test
	public void expiryCountsFromTheSendDay() {
		Pacco p = new Pacco(sender);
		// Setting the day count before sending yields no expiry date until setSent supplies the
		// start.
		p.setExpires(3);
		assertNull(p.getExpireDate());
		p.setSent();
		assertEquals(StatoPacco.sent, p.getState());
		assertEquals(3, TimeUnit.MILLISECONDS.toDays(p.getExpireDate().getTime() - p.getSentDate().getTime()));
	}

	@Test
	public void completeOnlyWhenEveryReceiverHasEveryFile() {
		LocalFile f = new LocalFile(new File("a.txt"), "");
		Pacco p = new Pacco(sender);
		p.addFile(f);
		p.addDestinatario("one@outside.example");
		p.addDestinatario("two@outside.example");
		p.createDeliverables();
		assertFalse(p.isDownloading());
		// One of two receivers getting the only file makes the package downloading but not yet
		// complete.
		p.getReceivers().iterator().next().getDeliverable(f).setDelivered();
		assertTrue(p.isDownloading());
		assertFalse(p.isComplete());
		assertFalse(p.getAllHaveDownloaded(f));
		for (IReceiver r : p.getReceivers()) r.getDeliverable(f).setDelivered();
		assertTrue(p.isComplete());
		assertFalse(p.isDownloading());
		assertTrue(p.getAllHaveDownloaded(f));
	}
}
