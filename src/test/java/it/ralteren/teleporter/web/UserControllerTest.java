/*
 * Tests that doForgotPost shows the same success dialog whether forgotPassword completes or throws
 * MessagingException, using a mocked UserService and Model.
 */
package it.ralteren.teleporter.web;

import static org.mockito.Mockito.doThrow;
import static org.mockito.Mockito.verify;

import it.ralteren.teleporter.service.UserService;

import javax.mail.MessagingException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;
import org.springframework.ui.Model;

public class UserControllerTest {

	@Mock
	private UserService ms;

	@Mock
	private Model model;

	private UserController uc;

	@Before
	public void prima() {
		MockitoAnnotations.initMocks(this);
		uc = new UserController();
		uc.setUserService(ms);
	}

	@Test
	public void invia() throws Exception {
		String vNextPage = uc.doForgotPost("mio", model);
		Assert.assertEquals("dialog/ok", vNextPage);
		verify(ms).forgotPassword("mio");
		verify(model).addAttribute("messagecode", UserController.MESSAGE_CODE_OK);
		// next true, with nextpage set to NEXT_PAGE and nexttext null, is what the three-argument
		// Dialog constructor writes, as asserted here.
		verify(model).addAttribute("next", true);
		verify(model).addAttribute("showlink", false);
		verify(model).addAttribute("nextpage", UserController.NEXT_PAGE);
		verify(model).addAttribute("nexttext", null);
	}

	@Test
	public void non_invia() throws Exception {
		// The stubbed exception must not reach the caller; the assertions repeat those of invia to
		// show the failure leaves no trace in the page.
		doThrow(new MessagingException()).when(ms).forgotPassword("mio");
		String vNextPage = uc.doForgotPost("mio", model);
		Assert.assertEquals("dialog/ok", vNextPage);
		verify(model).addAttribute("messagecode", UserController.MESSAGE_CODE_OK);
		verify(model).addAttribute("next", true);
		verify(model).addAttribute("showlink", false);
		verify(model).addAttribute("nextpage", UserController.NEXT_PAGE);
		verify(model).addAttribute("nexttext", null);
	}

}
