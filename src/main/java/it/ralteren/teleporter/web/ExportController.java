/*
 * Handles /export.do for a session whose stored profile names a UserType that reports admin; only
 * then does it ask ApplicationDao for all users.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.domain.UserType;
import it.ralteren.teleporter.service.UserService;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class ExportController {

	private final Log log = LogFactory.getLog(ExportController.class);
	@Autowired
	private UserService _user;

	@Autowired
	private ApplicationDao _dao;
	
	public ExportController(){
	}

	public void setDao(final ApplicationDao pDao) {
		_dao = pDao;
	}

	public void setUserService(UserService pUser) {
		this._user=pUser;
	}

	@RequestMapping("/export.do")
	public void doExport(@RequestParam("username") String pUsername,HttpSession session,HttpServletResponse res) {
		String u=(String)session.getAttribute("user");
		String pr=(String) session.getAttribute("user_profile");
		// u and pr are tested for null first because UserType.valueOf(null) throws; a profile
		// string that is not a constant name still throws IllegalArgumentException.
		if (u!=null && pr!=null && UserType.valueOf(pr).getAdmin()) {
			_dao.getAllUsers();
		}
	}
	
}
