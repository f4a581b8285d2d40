/*
 * Web handlers for creating, viewing and deleting groups and for managing their members. Each
 * handler first reads the session user and sends anonymous requests to login. Admin-level users
 * list and create public groups, others their own. Every change to an existing group must first
 * pass isOwned, and a request that fails it is simply redirected with nothing changed. delete
 * passes its outcome to list through the messageCode session attribute, which list shows once and
 * then removes.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.domain.IGroup;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.domain.UserType;
import it.ralteren.teleporter.service.GroupService;
import it.ralteren.teleporter.service.UserService;

import java.util.List;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Controller;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class GroupController {

	private final Logger log = Logger.getLogger(GroupController.class);
	@Autowired
	private GroupService _group;
	@Autowired 
	private UserService _user;
	
	public GroupController(){
	}

	public void setGroupService (GroupService pGroup) {
		_group=pGroup;
	}
	public void setUserService(UserService pUser) {
		this._user=pUser;
	}

	@RequestMapping("/groups/list.do")
	public String list(final HttpSession session, Model model) {
		String u=(String)session.getAttribute("user");
		if (u==null)
			return "redirect:../login.do";
		IUser vUser = _user.getUser(u);
		List<IGroup> vList;
		// isAtLeast(admin) holds for admin and any higher UserType, so such users see the public
		// groups instead of their own.
		if (vUser.isAtLeast(UserType.admin))
			vList =	_group.getPublicGroups();
		else
			vList = _group.getUserGroups(vUser);
		
		model.addAttribute("groups", vList);
		// Read then removed, so a message left by delete shows on the next listing only; after a
		// delete the list shows the remove message, and a reload shows none.
		model.addAttribute("message", session.getAttribute(Const.VAR_MESSAGE_CODE));
		session.removeAttribute(Const.VAR_MESSAGE_CODE);
		return "group/list";
	}
	
	@RequestMapping("/groups/view.do")
	public String view(@RequestParam("id") Long pId, final HttpSession session, Model model) {
		String u=(String)session.getAttribute("user");
		if (u==null)
			return "redirect:../login.do";
		IGroup g = _group.getGroup(pId);
		model.addAttribute("group", g);
		return "group/view";
	}
	
	@RequestMapping("/groups/create.do")
	public String create(@RequestParam("name") String pName, final HttpSession session) {
		String u=(String)session.getAttribute("user");
		if (u==null)
			return "redirect:../login.do";
		IUser vUser = _user.getUser(u);
		// Same split as list: an admin-level user creates a public group, anyone else a group of
		// their own.
		if (vUser.isAtLeast(UserType.admin))
			_group.createPublicGroup( pName, vUser);
		else
			_group.createGroup( pName, vUser);
		return "redirect:/groups/list.do";
	}
	
	@RequestMapping("/groups/delete.do")
	public String delete(@RequestParam("id") Long pId, final HttpSession session) {
		String u=(String)session.getAttribute("user");
		if (u==null)
			return "redirect:../login.do";
		// A group the user may not change sends them back to the list with no message set.
		if (!isOwned(pId, u))
			return "redirect:/groups/list.do";
		// A DataIntegrityViolationException from the delete becomes the in-use message instead of
		// an error page; either way the list is shown next.
		try {
			_group.deleteGroup( pId);
			session.setAttribute(Const.VAR_MESSAGE_CODE, "groups.group.remove.complete"); 
		} catch (DataIntegrityViolationException x) {
			session.setAttribute(Const.VAR_MESSAGE_CODE, "groups.group.remove.inuse");
		}
		return "redirect:/groups/list.do";
	}
	
	
	
	@RequestMapping("/groups/adduser.do")
	public String addUser(final HttpSession session, 
										@RequestParam("id") final Long pGroupId,
										@RequestParam("username") final String pUser) {
		String u=(String)session.getAttribute("user");
		if (u==null)
			return "redirect:../login.do";
		// The member is added only when isOwned passes; the redirect to the group page happens
		// either way, so a refused request looks like a no-op.
		if (isOwned(pGroupId, u))
			_group.addUser(pGroupId, pUser);
		return "redirect:/groups/view.do?id="+pGroupId;
	}
	
	
	
	
	@RequestMapping("/groups/addspotuser.do")
	public String addSpotUser(final HttpSession session, 
										@RequestParam("id") final Long pGroupId,
										@RequestParam("username") final String pUser) {
		String u=(String)session.getAttribute("user");
		if (u==null)
			return "redirect:../login.do";
		// Same guard and redirect as addUser, calling addSpotUser instead.
		if (isOwned(pGroupId, u))
			_group.addSpotUser(pGroupId, pUser);
		return "redirect:/groups/view.do?id="+pGroupId;
	}
	
	
	
	
	

	@RequestMapping("/groups/removeuser.do")
	public String removeUser(final HttpSession session, 
							 							 @RequestParam("id") final Long pGroupId,
							 							 @RequestParam("username") final String pUser) {
		String u=(String)session.getAttribute("user");
		if (u==null)
			return "redirect:../login.do";
		// Same guard and redirect as addUser; removeUser and removeSpotUser differ only in the
		// service call.
		if (isOwned(pGroupId, u))
			_group.removeUser(pGroupId, pUser);
		return "redirect:/groups/view.do?id="+pGroupId;
	}
	

	@RequestMapping("/groups/removespotuser.do")
	public String removeSpotUser(final HttpSession session, 
							 							 @RequestParam("id") final Long pGroupId,
							 							 @RequestParam("username") final String pUser) {
		String u=(String)session.getAttribute("user");
		if (u==null)
			return "redirect:../login.do";
		if (isOwned(pGroupId, u))
			_group.removeSpotUser(pGroupId, pUser);
		return "redirect:/groups/view.do?id="+pGroupId;
	}

	/**
	 * A group is changed only by its owner, or by an admin (who lists the public groups).
	 */
	private boolean isOwned(final Long pGroupId, final String pUsername) {
		IGroup g = _group.getGroup(pGroupId);
		IUser vUser = _user.getUser(pUsername);
		// An unknown id (null group) counts as not owned; ownership is tested with IUser.equals
		// against the group's owner.
		return g != null && (vUser.isAtLeast(UserType.admin) || vUser.equals(g.getOwner()));
	}
	
}
