/*
 * Unit tests for LoginController.doLogin with a mocked session, request, model, services and
 * license verifier. The setup wires a factory that returns the mock verifier, whose license has no
 * end date, and reports configuration as complete. The tests check that a signed-in session is
 * redirected without any license check, and that a fresh session gets the login view after exactly
 * one check.
 */
package it.ralteren.teleporter.web;

import de.schlichtherle.license.LicenseContent;

import it.ralteren.teleporter.license.VerifyFTPLicense;
import it.ralteren.teleporter.license.VerifyFTPLicenseFactory;
import it.ralteren.teleporter.service.ConfigService;
import it.ralteren.teleporter.service.UserService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.springframework.ui.Model;

public class LoginControllerTest {


	@Mock private HttpSession session;
	@Mock private HttpServletRequest request;
	@Mock private Model model;
	@Mock private UserService user;
	@Mock private VerifyFTPLicense licence;
	@Mock private VerifyFTPLicenseFactory licFactory;
	@Mock private LicenseContent licContent;
	@Mock private ConfigService config;
	
	private LoginController _loginController;
	

	@Before public void prima() {
		MockitoAnnotations.initMocks(this);
		_loginController = new LoginController();
		_loginController.setUserService(user);
		_loginController.setConfig(config);
		Mockito.when(licFactory.getVerifier(session)).thenReturn(licence);
		_loginController.setLicenseFactory(licFactory);
		Mockito.when(licence.doit()).thenReturn(licContent);
		// A null end date sends doLogin down its 300-days-left branch.
		Mockito.when(licContent.getNotAfter()).thenReturn(null);
		Mockito.when(config.isConfigComplete()).thenReturn(true);
	}
	

	@After public void dopo() {
	}
	

	@Test public void testIndex() {
		Mockito.when(session.getAttribute(LoginController.ATTR_USER)).thenReturn("123");
		// "simple" is not "admin", so doLogin's else branch yields send.do.
		Mockito.when(session.getAttribute(LoginController.ATTR_USER_PROFILE)).thenReturn("simple");
		String vIndex = _loginController.doLogin(session, request, model);
		Assert.assertEquals("redirect:send.do",vIndex);
		Mockito.verify(licence, Mockito.never()).doit();
	}

	@Test public void testIndex2() {
		// The unstubbed profile attribute also returns null from the mock, and checkAndCreateAdmin
		// on the mock user service does nothing.
		Mockito.when(session.getAttribute(LoginController.ATTR_USER)).thenReturn(null);
		String vIndex = _loginController.doLogin(session, request, model);
		Assert.assertEquals("login",vIndex);
		Mockito.verify(licence).doit();
	}

}
