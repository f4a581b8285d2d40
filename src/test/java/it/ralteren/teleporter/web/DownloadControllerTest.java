/*
 * Tests each branch of DownloadController.verifyCode with mocks. before sets up the path to the
 * download page: code cippo resolves to a receiver whose package is not expired and accepts the
 * password kept in the session. Each test changes one stub and checks the view chosen. Only the
 * repository is injected, since verifyCode uses no other service.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.domain.IReceiver;
import it.ralteren.teleporter.domain.Pacco;
import it.ralteren.teleporter.service.RepositoryService;

import javax.servlet.http.HttpSession;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.springframework.ui.Model;

public class DownloadControllerTest {

	private static final String PWD = "sdfisldfn";
	private DownloadController controller;
	@Mock private RepositoryService repository;
	@Mock private IReceiver receiver;
	@Mock private Model model;
	@Mock private HttpSession session;
	@Mock private Pacco pacco;
	
	@Before
	public void before() {
		MockitoAnnotations.initMocks(this);

		controller = new DownloadController();
		controller.setRepository(repository);
		
		// The unstubbed receiver.isComplete returns false, which the path to the download page
		// needs.
		Mockito.when(repository.isValid("cippo")).thenReturn(receiver);
		Mockito.when(receiver.getPacco()).thenReturn(pacco);
		Mockito.when(pacco.isExpired()).thenReturn(false);
		Mockito.when(session.getAttribute(DownloadController.ATTR_PWD)).thenReturn(PWD);
		Mockito.when(pacco.isAccessible(PWD)).thenReturn(true); 
		
	}
	
	@Test
	public void testVerify() {
		Mockito.when(pacco.isAccessible(PWD)).thenReturn(true); 		
		String r = controller.verifyCode("cippo", model, session);
		Assert.assertEquals(DownloadController.PAGE_DOWNLOAD,r);		
	}
	
	
	@Test
	public void testVerifyComplete() {
		// A complete receiver stops verifyCode at its first check, before expiry or password.
		Mockito.when(receiver.isComplete()).thenReturn(true);
		String r = controller.verifyCode("cippo", model, session);
		Assert.assertEquals("dialog/ok",r);		
		Mockito.verify(model).addAttribute(DownloadController.ATTR_MESSAGECODE, DownloadController.DOWNLOAD_RECEIVER_COMPLETE); 
	}
	
	@Test
	public void testVerifyExpiretd() {
		// Expiry is checked before the password, so the accepted password makes no difference
		// here.
		Mockito.when(pacco.isExpired()).thenReturn(true);
		String r = controller.verifyCode("cippo", model, session);
		Assert.assertEquals("dialog/ok",r);		
		Mockito.verify(model).addAttribute(DownloadController.ATTR_MESSAGECODE, DownloadController.DOWNLOAD_RECEIVER_EXPIRED); 
	}
	
	@Test
	public void testVerifyPwd() {
		// Overrides the before stub so the session password is rejected, which leads to the
		// password dialog.
		Mockito.when(pacco.isAccessible(PWD)).thenReturn(false); 		
		String r = controller.verifyCode("cippo", model, session);
		Assert.assertEquals("dialog/pwd",r);	
	}
}
