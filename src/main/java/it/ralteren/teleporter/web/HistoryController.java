/*
 * Shows the logged-in user's packages for one month, picked by an optional month offset, together
 * with a readable month label.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.domain.IUser;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/history.do")
public class HistoryController {

		public static final String REDIRECT_LOGIN = "redirect:login.do";
	 
		@Autowired private ApplicationDao _dao;
	 	 
				
		@RequestMapping(method = RequestMethod.GET)
		public String index(Model model, final HttpSession session,@RequestParam(value="month",required=false) Integer pMonths) {
			// A missing month parameter means offset 0.
			final int m = pMonths!=null?pMonths:0;
			String u = (String) session.getAttribute("user");
			if (u==null)
				return REDIRECT_LOGIN;
			IUser vUser = _dao.getUser(u);
			
			// The same offset goes to the DAO query and, as monthago, to the view.
			List<IPacco> l = _dao.getPaccoHistoryByUserInMonth(vUser,m);
			model.addAttribute("pacchi", l);
			model.addAttribute("current_user", vUser);
			model.addAttribute("monthago",m);
			Calendar vInstance = Calendar.getInstance();
			// The label adds m months to now and formats the result with the JVM default locale; m
			// of 0 gives the current month and year, m of -2 the month two back.
			vInstance.add(Calendar.MONTH,m);
			model.addAttribute("month", new SimpleDateFormat("MMMM yyyy").format(vInstance.getTime()));
			return "history";
		}
	
}
