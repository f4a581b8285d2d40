/*
 * Serves /create.do, where a logged-in user registers a new user. GET shows the create form only
 * to a session user whom UserService reports as internal and sends everyone else to login. POST
 * hands the session username and the four form fields to UserService.createNewUser. It then
 * renders the same form with a message, resolved in the Italian locale and chosen by how creation
 * ended.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.service.UserService;

import java.util.Locale;

import javax.mail.MessagingException;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
@RequestMapping("/create.do")
public class CreateController {
	private static final String MSGKEY_ERR = "create.err.insert";
	private static final String MSGKEY_ERR_MAIL = "create.err.mail";
	private static final String REDIRECT_LOGIN = "redirect:login.do";
	protected static final String MSGKEY_OK = "create.msg.ok";
	
	@Autowired 
	private MessageSource _msgSource;
	@Autowired
	private UserService userService;
	
	public void setMsgSource(final MessageSource pMsgSource) {
		_msgSource = pMsgSource;
	}
	
	public void setUserService(final UserService userService){
		this.userService=userService;
	}

	@RequestMapping(method = RequestMethod.GET)
	public String index(final HttpSession session) {
		String u = (String) session.getAttribute("user");
		// The null check runs first, so isInternal is only ever asked about a logged-in username.
		if (u!=null && userService.isInternal(u))
			return "create";
		else
			return REDIRECT_LOGIN;
	}

	@RequestMapping(method = RequestMethod.POST)
	public ModelAndView create(@RequestParam("email")final String pEmail,
							   @RequestParam("name")  final String pName,
							   @RequestParam("surname")	final String pSurname,
							   @RequestParam("company")	final String pCompany,
							   final HttpSession session) {
		String vMsg;
		String username = (String) session.getAttribute("user");
		// POST requires only a session user; with none it redirects to login before touching the
		// service.
		if (username==null)
			return new ModelAndView(REDIRECT_LOGIN);
		
		
		try {
			// The session username goes first, ahead of the four form fields in their request
			// order.
			userService.createNewUser(username, pEmail,pName,pSurname,pCompany);
			
			// The success text gets the name and surname as its two message arguments.
			vMsg = _msgSource.getMessage(MSGKEY_OK, 
		    						     new String[] {pName, pSurname}, 
		    							 Locale.ITALY );
		}
		catch (DataIntegrityViolationException x) 
		{
			// A DataIntegrityViolationException and a MessagingException each map to their own
			// message key, with the email as argument; any other exception leaves the method.
			vMsg = _msgSource.getMessage(MSGKEY_ERR,  
										 new String[] {pEmail},  
										 Locale.ITALY ); 
		}
		catch (MessagingException e) {
			vMsg = _msgSource.getMessage(MSGKEY_ERR_MAIL,  
					 					 new String[] {pEmail},  
					 					 Locale.ITALY ); 
		}
		return new ModelAndView("create","message",vMsg);
	}
}
