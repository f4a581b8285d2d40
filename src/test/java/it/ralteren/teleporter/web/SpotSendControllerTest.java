/*
 * Checks that SpotSendController.send passes the fixed delivery defaults for the pack id found in
 * the session, fills the model through Dialog and clears idp.
 */
package it.ralteren.teleporter.web;

import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import it.ralteren.teleporter.service.DeliveryService;

import javax.servlet.http.HttpSession;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.springframework.ui.Model;

public class SpotSendControllerTest {

	@Mock
	private HttpSession _session;

	@Mock
	private Model _model;

	@Mock
	private SpotSendController controller;

	@Mock
	private DeliveryService _delivery;

	@Before
	public void prima() {
		MockitoAnnotations.initMocks(this);
		controller = new SpotSendController();
		controller.setDelivery(_delivery);
	}

	@Test
	public void testSend() throws Exception {
		// Only idp is stubbed, so spotcode reads as null from the mock session and invalidateSpot
		// receives null on the mocked service.
		when(_session.getAttribute("idp")).thenReturn(21L);
		String vSend = controller.send(_session, _model);
		Assert.assertEquals("dialog/ok", vSend);
		verify(_delivery).send(21L, SpotSendController.DEFAULT_EXPIRE, SpotSendController.DEFAULT_REPORT_PER_FILE, SpotSendController.DEFAULT_REPORT_TOT, null, SpotSendController.DEFAULT_COMMENT);
		// These four attributes are what the two-argument Dialog writes, as this test asserts: no
		// next step, no page and no link.
		verify(_model).addAttribute("messagecode", "send.ok.message");
		verify(_model).addAttribute("next", false);
		verify(_model).addAttribute("nextpage", null);
		verify(_model).addAttribute("showlink", false);
		verify(_session).removeAttribute("idp");
	}

}
