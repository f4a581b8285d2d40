/*
 * Serves reports: an empty report index, a user list with profile counts and a persisted sort
 * choice, and a monthly activity log. The user list's sort column and direction come from the
 * request when given, else from the previous choice stored in the session, else from defaults.
 * Both are written back so later requests reuse them. The handlers return void, so Spring derives
 * the view name from the request path.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.domain.IActivity;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.domain.UserType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class ReportController {

	@Autowired
	private ApplicationDao dao;
	
	private static final String ATTR_USERLISTORDER = "userlistorder";
	private static final String ATTR_USERLISTSORTED = "userlistsorted";
	
	
	
	
	public void setDao(ApplicationDao pDao) {
		dao = pDao;
	}

	@RequestMapping("/report.do")
	public void index(Model model){
		
	}
	
	
	@RequestMapping("/reports/users.do")
	public void doUsers(Model model, HttpSession session, @RequestParam(value="sort", required=false) String pSort, @RequestParam(value="sortorder", required=false) String pSortOrder){
		String vSort = getSort(session, pSort);
		Boolean vSortAsc = getSortOrder(session, pSortOrder);
		List<IUser> vAllUsers = dao.getAllUsersSortBy(vSort, vSortAsc);
		int vExternalCount=0;
		int vInternalCount=0;
		int vUserCount=0;
		for (IUser vUser : vAllUsers) {
			// Only internal and external profiles are counted; users with any other profile are
			// listed but left out of userCount.
			if (vUser.getProfile()== UserType.internal)vInternalCount++;
			if (vUser.getProfile()== UserType.external)vExternalCount++;
		}
		vUserCount=vInternalCount+vExternalCount;
		model.addAttribute("userCount", vUserCount);
		model.addAttribute("internalCount", vInternalCount);
		model.addAttribute("externalCount", vExternalCount);
		model.addAttribute("users", vAllUsers);
		model.addAttribute("sort", vSort);
		model.addAttribute("sortorder",vSortAsc?"asc":"desc");
		
	}

	private Boolean getSortOrder(HttpSession session, String pSortOrder) {
		String vSortOrder = (pSortOrder==null)?(String)session.getAttribute(ATTR_USERLISTORDER):pSortOrder;
		vSortOrder = (vSortOrder==null)?"asc":vSortOrder;
		// Any value other than exactly "asc" sorts descending; "ASC", for example, gives false,
		// and the model then reports "desc".
		Boolean vSortAsc = "asc".equals(vSortOrder);
		session.setAttribute(ATTR_USERLISTORDER, vSortOrder);
		return vSortAsc;
	}

	private String getSort(HttpSession session, String pSort) {
		String vSort = (pSort==null)?(String)session.getAttribute(ATTR_USERLISTSORTED):pSort;
		vSort = (vSort==null)?"company":vSort;
		session.setAttribute(ATTR_USERLISTSORTED, vSort);
		return vSort;
	}
	
	
	@RequestMapping("/reports/log.do")
	public void log(Model model, @RequestParam(value="month", required=false) Integer pMonths){
		// A missing month parameter means 0.
		int m = pMonths!=null?pMonths:0;
		List<IActivity> l = dao.getAllActivities(m );
		model.addAttribute("activities", l);
		model.addAttribute("monthago", m);
		Calendar vInstance = Calendar.getInstance();
		// The label is today shifted by m months, so m = -2 names the month two before the current
		// one, in the default locale.
		vInstance.add(Calendar.MONTH, m);
		model.addAttribute("month", new SimpleDateFormat("MMMM yyyy").format(vInstance.getTime()));
	}
	
}
