/*
 * Tests SetupController's admin check and its URL normalisation, using mocked request, model,
 * session and config. The DAO and mail service are never set, so the tests only reach paths that
 * don't use them. The request mock returns null for "testemail", so no test mail is sent.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.domain.UserType;
import it.ralteren.teleporter.service.ConfigService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.springframework.ui.Model;

public class SetupControllerTest {

	@Mock
	private HttpServletRequest request;

	private SetupController controller;

	@Mock
	private Model model;

	@Mock
	private HttpSession session;

	@Mock
	private ConfigService config;
	
	@Before
	public void prima() {
		MockitoAnnotations.initMocks(this);
		controller = new SetupController();
		controller.setConfig(config);
	}

	@Test	
	public void anonimoDoSettings() {
		Mockito.when(session.getAttribute("user")).thenReturn(null);
		String doSettings = controller.doSettings(request, model, session);
		Assert.assertEquals("redirect:login.do",doSettings);
		
		// The arguments follow doSettingsPost's order: notallowed, app_url, app_name, app_email,
		// repository_dir, smtp, port, user, password and SSL.
		doSettings = controller.doSettingsPost("","","", "", "", "", "", "", "", false, session);
		Assert.assertEquals("redirect:login.do",doSettings);
	}
	
	@Test
	public void noAdminDoSettings() {
		Mockito.when(session.getAttribute("user")).thenReturn("piero");
		// A profile other than the admin enum name is rejected just like a missing user.
		Mockito.when(session.getAttribute("user_profile")).thenReturn("robo");
		String doSettings = controller.doSettings(request, model, session);
		Assert.assertEquals("redirect:login.do",doSettings);
		
		doSettings = controller.doSettingsPost("", "","", "", "", "", "", "", "", false, session);
		Assert.assertEquals("redirect:login.do",doSettings);
	}
	
	@Test
	public void simple() {
		Mockito.when(session.getAttribute("user")).thenReturn("piero");
		Mockito.when(session.getAttribute("user_profile")).thenReturn(UserType.admin.name());
		String doSettings = controller.doSettings(request, model, session);
		Assert.assertEquals(SetupController.PAGE_SETTINGS,doSettings);
		
		doSettings = controller.doSettingsPost("","","", "", "", "", "", "", "", false, session);
		Assert.assertEquals(SetupController.REDIRECT_SETTINGS,doSettings);
	}
	
	@Test
	public void urlPrefixProtocol() {
		Mockito.when(session.getAttribute("user")).thenReturn("piero");
		Mockito.when(session.getAttribute("user_profile")).thenReturn(UserType.admin.name());

		String vUrl = "http://";
		String doSettings = controller.doSettingsPost("",vUrl,"", "", "", "", "", "", "", false, session);
		Assert.assertEquals(SetupController.REDIRECT_SETTINGS,doSettings);
		
		Mockito.verify(config).setApplicationUrl(vUrl);
		
		vUrl = "www.coso.it";
		doSettings = controller.doSettingsPost("",vUrl,"", "", "", "", "", "", "", false, session);
		Assert.assertEquals(SetupController.REDIRECT_SETTINGS,doSettings);
		
		Mockito.verify(config).setApplicationUrl("http://"+vUrl);
	}
	
}
