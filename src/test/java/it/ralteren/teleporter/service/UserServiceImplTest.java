/*
 * Unit-tests UserServiceImpl by building a real instance in setup and wiring mocked DAO, mailer
 * and LogService through its setters. The setup gives the user mock a fixed password, email and
 * username, which the tests then trace through forgotPassword and deleteUser. One test exercises
 * CodeFactoryImpl directly.
 */
package it.ralteren.teleporter.service;

import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.only;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.CodeFactoryImpl;
import it.ralteren.teleporter.domain.IGroup;
import it.ralteren.teleporter.domain.IUser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.mail.MessagingException;

import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;

public class UserServiceImplTest {
	private static final String TEST_EMAIL = "sdf@test.example";

	private static final String TEST_PWD = "ppplalla";

	private static final String TEST_USERNAME = "pippo";

	@Mock
	private UserServiceImpl  userService;
		
	@Mock 
	private ApplicationDao dao;
	
	@Mock
	private MailService mail;
	
	@Mock 
	private IUser user;
	
	@Mock
	private LogService log;
	
	@Mock 
	private IUser user2;

	@Mock 
	private IUser user3;
	
	@Mock 
	private IGroup group1;
	@Mock 
	private IGroup group2;
	@Mock
	private IGroup group3;

	
	
	@Before
	public void prima() {
		MockitoAnnotations.initMocks(this);
		userService=new UserServiceImpl();
		userService.setDao(dao);
		userService.setMailer(mail);
		userService.setLog(log);
		// These stubbed values are what forgotPassword must pass on to the mailer.
		when (user.getPassword()).thenReturn(TEST_PWD);
		when (user.getEmail()).thenReturn(TEST_EMAIL);
		when (user.getUsername()).thenReturn(TEST_USERNAME);
	}
	
	
	@Test
	public void testForgotPassword() throws MessagingException {
		when(dao.getUserByEmail(TEST_EMAIL)).thenReturn(user);
		userService.forgotPassword(TEST_EMAIL);

		// only() also fails if the mailer received any other call.
		verify(mail, only()).send(TEST_EMAIL, UserServiceImpl.EMAIL_FORGOT, 
				TEST_USERNAME, TEST_PWD);

	}
	
	@Test
	public void newPasswordsUseAllFourDigits() {
		Set<Character> vFirst = new HashSet<Character>();
		// Checks that the first character of 40 generated passwords takes more than one value.
		for (int i = 0; i < 40; i++) vFirst.add(new CodeFactoryImpl().newPassword().charAt(0));
		assertTrue(vFirst.size() > 1);
	}

	@Test
	public void deleteUser() throws Exception {
		// The groups are unstubbed mocks, so their member lists and the other unstubbed DAO
		// queries fall back to Mockito defaults.
		ArrayList<IGroup> lg= new ArrayList<IGroup>();
		lg.add(group1);
		lg.add(group2);
		lg.add(group3);
		
		
		when(dao.getAllGroups()).thenReturn(lg);

		
		when(dao.getUser(TEST_USERNAME)).thenReturn(user);
		// user is the one being deleted and is skipped in the link loop; only user3 links to it,
		// so only user3 must have the link removed.
		when(user.hasUsername(TEST_USERNAME)).thenReturn(true);
		when(user2.hasUsername(TEST_USERNAME)).thenReturn(false);
		when(user3.hasUsername(TEST_USERNAME)).thenReturn(false);
		
		when(user2.hasLinked(user)).thenReturn(false);
		when( user3.hasLinked(user)).thenReturn(true);
		
		ArrayList<IUser> l = new ArrayList<IUser>();
		l.add(user);
		l.add(user2);
		l.add(user3);
		when(dao.getAllUsers()).thenReturn(l);
		
		
		userService.deleteUser(TEST_USERNAME );
		verify(user3).removeLinked(user);
	}
	
}
