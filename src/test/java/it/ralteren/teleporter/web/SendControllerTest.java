/*
 * Unit tests call SendController directly, with Mockito mocks for the session, model, delivery
 * service, config and license verifier. The verifier always returns a non-null LicenseContent, so
 * the license check passes. The tests cover the anonymous redirect, the model built for new,
 * unsent and replaced pacchi, the send POST, and file removal.
 */
package it.ralteren.teleporter.web;

import de.schlichtherle.license.LicenseContent;

import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.license.VerifyFTPLicense;
import it.ralteren.teleporter.license.VerifyFTPLicenseFactory;
import it.ralteren.teleporter.service.ConfigService;
import it.ralteren.teleporter.service.DeliveryService;

import javax.servlet.http.HttpSession;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.springframework.ui.Model;
import org.springframework.web.bind.support.SessionStatus;

public class SendControllerTest {

	protected static final long ID_PACCO = 234;
	protected static final long ID_PACCO2 = 2334;
	private static final String USERNAME = "lblh";

	private SendController controller;

	@Mock
	private HttpSession session;

	@Mock
	private Model model;

	@Mock
	private DeliveryService delivery;

	@Mock
	private IPacco pacco;

	@Mock
	private IPacco pacco2;

	@Mock
	private IUser user;
	
	@Mock
	private VerifyFTPLicense license;
	
	@Mock
	private ConfigService config;

	@Before
	public void before() {
		MockitoAnnotations.initMocks(this);
		controller = new SendController();
		controller.setDelivery(delivery);
		controller.setConfig(config);
		Mockito.when(license.doit()).thenReturn(new LicenseContent());
		// The injected anonymous factory means getLicenseFactory never builds the default
		// VerifyFTPLicenseFactoryImpl.
		controller.setLicenseFactory(new VerifyFTPLicenseFactory() {
			@Override
			public VerifyFTPLicense getVerifier(HttpSession pSession) {
				return license;
			}
		});
	}

	/**
	 * With no user in the session, doSend returns before the license verifier or the delivery
	 * service is used.
	 */
	@Test
	public void testIndexAnon() {
		Mockito.when(session.getAttribute("user")).thenReturn(null);
		String vIndex = controller.doSend(session, model);
		Assert.assertEquals("redirect:login.do", vIndex);
	}

	@Test
	public void testIndexNewPacco() {
		Mockito.when(pacco.getId()).thenReturn(ID_PACCO);
		Mockito.when(session.getAttribute("idp")).thenReturn(ID_PACCO);
		Mockito.when(session.getAttribute("user")).thenReturn(USERNAME);
		Mockito.when(delivery.loadOrCreatePacco(ID_PACCO, USERNAME)).thenReturn(pacco);
		String vIndex = controller.doSend(session, model);
		Assert.assertEquals("send_jq", vIndex);
		Mockito.verify(model).addAttribute("idp", ID_PACCO);
		Mockito.verify(model).addAttribute("pacco", pacco);
	}

	@Test
	public void testIndexPaccoNotSent() {
		Mockito.when(session.getAttribute("user")).thenReturn(USERNAME);
		Mockito.when(session.getAttribute("idp")).thenReturn((Long)ID_PACCO);
		Mockito.when(delivery.loadOrCreatePacco(ID_PACCO, USERNAME)).thenReturn(pacco);
		Mockito.when(pacco.getId()).thenReturn(ID_PACCO);
		Mockito.when(pacco.isSent()).thenReturn(false);
		String vIndex = controller.doSend(session, model);
		Assert.assertEquals("send_jq", vIndex);
		Mockito.verify(model).addAttribute("config",config);
		Mockito.verify(model).addAttribute("pacco", pacco);
		Mockito.verify(model).addAttribute("idp", ID_PACCO);
	}

	
	/**
	 * The service returns pacco2 for session id 234, so the model must carry idp 2334, pacco2, and
	 * the mocked session id "000".
	 */
	@Test
	public void testIndexPaccoSent()  {
		Mockito.when(pacco2.getId()).thenReturn(ID_PACCO2);
		Mockito.when(session.getAttribute("user")).thenReturn(USERNAME);
		Mockito.when(session.getAttribute("idp")).thenReturn((Long)ID_PACCO);
		Mockito.when(delivery.loadOrCreatePacco(ID_PACCO, USERNAME)).thenReturn(pacco2);
		Mockito.when(pacco.getId()).thenReturn(ID_PACCO);
		Mockito.when(pacco.isSent()).thenReturn(true);
		Mockito.when(session.getId()).thenReturn("000");
		String vIndex = controller.doSend(session, model);
		Assert.assertEquals("send_jq", vIndex);
		Mockito.verify(model).addAttribute("config",config);
		Mockito.verify(model).addAttribute("pacco", pacco2);
		Mockito.verify(model).addAttribute("idp", ID_PACCO2);
		Mockito.verify(model).addAttribute("sessionid","000");
	}

	/**
	 * report2 is passed as null and must reach send() as false. The session must lose idp and the
	 * SessionStatus must be completed. "dialog/ok" is the view name this test expects.
	 */
	@Test
	public void testSend() throws Exception {
		SessionStatus vStatus = Mockito.mock(SessionStatus.class);
		Mockito.when(session.getAttribute("idp")).thenReturn(ID_PACCO);
		String vView = controller.doSendPost(session, model, vStatus, 3, true, null, "pw", "hello");
		Assert.assertEquals("dialog/ok", vView);
		Mockito.verify(delivery).send(ID_PACCO, 3, true, false, "pw", "hello");
		Mockito.verify(session).removeAttribute("idp");
		Mockito.verify(vStatus).setComplete();
	}



	/**
	 * Checks that the file id and the pacco id from the session are passed to removeFile as given.
	 */
	@Test
	public void testDelFile() {
		long vIdFile = 112L;
		Mockito.when(session.getAttribute("idp")).thenReturn(ID_PACCO);
		controller.delFile(vIdFile, session);
		Mockito.verify(delivery).removeFile(ID_PACCO, vIdFile);
	}

}
