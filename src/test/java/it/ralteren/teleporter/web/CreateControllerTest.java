/*
 * Unit test of CreateController's POST path, with the controller built by hand and Mockito mocks
 * set through its setters. It stubs a session user and a message source returning a fixed text. It
 * then checks the view and the model message, that createNewUser got the session username ahead of
 * the form fields, and that the success key was resolved with name and surname in the Italian
 * locale.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.CodeFactory;
import it.ralteren.teleporter.service.UserService;

import java.util.Locale;

import javax.servlet.http.HttpSession;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Matchers;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.springframework.context.MessageSource;
import org.springframework.web.servlet.ModelAndView;

public class CreateControllerTest {
	private static final String COMPANY = "la zienda";
	private static final String SURNAME = "il cognome";
	private static final String EMAIL = "l'email";
	private static final String NAME = "il nome";
	protected static final String PWD = "pass";
	private static final String LOGGED_USERNAME = "elpasotto";
	@Mock private MessageSource ms;
	@Mock private HttpSession ses;
	@Mock private CodeFactory cf;
	@Mock private UserService user;
	private CreateController vCreateController;
	

	@Before
	public void before() {
		// initMocks must run before the setters, or they would receive null.
		MockitoAnnotations.initMocks(this);
		vCreateController = new CreateController();
		vCreateController.setMsgSource(ms);
		vCreateController.setUserService(user);
	}
	@Test
	public void testCreate() throws Exception {
		Mockito.when( ses.getAttribute("user")).thenReturn(LOGGED_USERNAME);		
		Mockito.when( cf.newPassword()).thenReturn(PWD);		
		// Any key returns the same text, so only the verify below proves the success branch ran.
		Mockito.when( ms.getMessage( Matchers.anyString(), Matchers.any(Object[].class), Matchers.any(Locale.class) )).thenReturn("ma");
		ModelAndView vCreate = vCreateController.create(EMAIL, NAME, SURNAME, COMPANY, ses);
		
		Assert.assertEquals("create", vCreate.getViewName());
		Assert.assertNotNull(vCreate.getModelMap().get("message"));		
		Mockito.verify(user).createNewUser(LOGGED_USERNAME, EMAIL, NAME, SURNAME, COMPANY);
		// Mockito matches array arguments by content, so a fresh array holding the same two
		// strings passes.
		Mockito.verify(ms).getMessage(CreateController.MSGKEY_OK, new String[] {NAME, SURNAME}, Locale.ITALY );
		
	}
}
