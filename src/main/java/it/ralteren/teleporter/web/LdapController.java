/*
 * Signs in a user whose identity the servlet container has already established: the user service
 * looks up the remote user name, and the username and profile name go into the session under the
 * keys the other controllers check.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.service.UserService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class LdapController {

	@Autowired
	private UserService _user;
	
	@RequestMapping("/ldaplogin.do")
	public String login(HttpServletRequest request, HttpSession session) {
		// getRemoteUser is null when the container has not authenticated the request.
		String vRemoteUser = request.getRemoteUser();
		System.out.println(vRemoteUser);
		IUser u = _user.getLdapUser(vRemoteUser);
    	session.setAttribute("user", u.getUsername());
    	session.setAttribute("user_profile", u.getProfile().name());
		return  "redirect:send.do";
	}

}
