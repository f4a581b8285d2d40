/*
 * Unit tests for ReceiveController.doReceivePost with a mocked session, model and delivery
 * service. With a user in the session, the post must call the delivery service with the given
 * address and comment and return the "dialog/ok" view. Without a user, it must redirect to login
 * and never reach delivery.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.service.DeliveryService;

import javax.mail.MessagingException;
import javax.servlet.http.HttpSession;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.springframework.ui.Model;

public class ReceiveControllerTest {

	private static final String COMMENT = "lulkhlkjlkbkuy";
	private static final String ADDRESS = "lhlkbljb";
	@Mock private HttpSession session;
	@Mock private Model model;
	@Mock private DeliveryService delivery;
	
	private ReceiveController controller;

	@Before public void prima() {
		MockitoAnnotations.initMocks(this);
		controller = new ReceiveController();
		// No DAO is set; the POST paths tested here never read it.
		controller.setDelivery(delivery);
	}
	
	
	@Test public void ok() throws MessagingException {
		Mockito.when(session.getAttribute(LoginController.ATTR_USER)).thenReturn("admin");
		String doReceivePost = controller.doReceivePost(ADDRESS, COMMENT, session, model );
		Assert.assertEquals("dialog/ok", doReceivePost);
		// The mock throws nothing, so the MessagingException fallback is not exercised.
		Mockito.verify(delivery).generateUploadRequest(Matchers.anyString(), Matchers.eq(ADDRESS), Matchers.eq(COMMENT) );
	}

	@Test public void noUser() throws MessagingException {
		Mockito.when(session.getAttribute(LoginController.ATTR_USER)).thenReturn(null);
		String doReceivePost = controller.doReceivePost(ADDRESS, COMMENT, session, model );
		Assert.assertEquals(LoginController.REDIRECT_LOGIN, doReceivePost);
		Mockito.verify(delivery, Mockito.never()).generateUploadRequest(Matchers.anyString(), Matchers.anyString(), Matchers.anyString() );
	}

}
