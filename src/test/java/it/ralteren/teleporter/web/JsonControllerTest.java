/*
 * Unit tests for JsonController.userlist, with Mockito mocks for the DAO, session and user
 * service. The session reports a fixed user, and the DAO search for the text returns an empty
 * list. Each test checks that the result is rendered as a JsonView carrying that same list under
 * "lista". The two tests differ only in whether the user service calls the user internal, and both
 * expect the same outcome.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.service.UserService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import net.sf.json.spring.web.servlet.view.JsonView;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.MockitoAnnotations;
import org.springframework.web.servlet.ModelAndView;

public class JsonControllerTest {

	private static final String TEST_USERNAME = "testuser";
	private static final String TEXT = "8723red";
	@Mock private ApplicationDao dao;
	@Mock private HttpSession session;
	@Mock private IUser u;
	@Mock private UserService user;
	
	private JsonController c;


	
	@Before public void before(){
		MockitoAnnotations.initMocks(this);
		// The controller is built directly and receives its dependencies through setters, without
		// a Spring context.
		c = new JsonController();
		c.setDao(dao);		
		c.setUsers(user);
	}
	
	@Test public void testUserlist() {
		List<IUser> userlist = new ArrayList<IUser>();		
		
		Mockito.when(session.getAttribute("user")).thenReturn(TEST_USERNAME);
		Mockito.when(user.isInternal(TEST_USERNAME)).thenReturn(true);
		Mockito.when(dao.searchUser(TEXT)).thenReturn(userlist);
		ModelAndView vModelView = c.userlist(TEXT, session );
		Assert.assertEquals(JsonView.class, vModelView.getView().getClass());
		Assert.assertEquals(userlist, vModelView.getModelMap().get("lista"));
	}

	@Test public void testUserlistExternal() {
		List<IUser> userlist = new ArrayList<IUser>();		
		
		Mockito.when(session.getAttribute("user")).thenReturn(TEST_USERNAME);
		Mockito.when(user.isInternal(TEST_USERNAME)).thenReturn(false);
		Mockito.when(dao.searchUser(TEXT)).thenReturn(userlist);
		ModelAndView vModelView = c.userlist(TEXT, session );
		Assert.assertEquals(JsonView.class, vModelView.getView().getClass());
		Assert.assertEquals(userlist, vModelView.getModelMap().get("lista"));
	}

}
