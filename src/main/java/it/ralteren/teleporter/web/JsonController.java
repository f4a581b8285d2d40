/*
 * Answers JSON lookups by search key. usersgroups.json builds one list of public groups, then the
 * session user's groups, then matching users, each wrapped in simpleuser; users.json returns only
 * the user part. verify.json tells whether UserService knows an email, and ping.json just answers.
 * Every response goes through createJsonView.
 */
package it.ralteren.teleporter.web;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.domain.IGroup;
import it.ralteren.teleporter.domain.IUser;
import it.ralteren.teleporter.service.UserService;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import net.sf.json.spring.web.servlet.view.JsonView;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.view.AbstractView;

@Controller
public class JsonController {

	private static final Log log = LogFactory.getLog(JsonController.class);
	@Autowired
	private ApplicationDao dao;
	@Autowired
	private UserService users;

	public void setDao(final ApplicationDao pDao) {
		dao = pDao;
	}

	public void setUsers(final UserService users) {
		this.users = users;
	}

	/**
	 * Elenca per la chiave data:
	 * 
	 * i gruppi PUBBLICI
	 * 
	 * i gruppi privati dell'utente
	 * 
	 * poi
	 * 
	 * gli utenti
	 * 
	 * @param key la chiave di ricerca
	 * @param session la sessione HTTP dell'utente
	 */
	@RequestMapping("/usersgroups.json")
	public ModelAndView usergrouplist(@RequestParam("key") final String key,
			final HttpSession session) {
		log.info("Computing users for key [" + key + "]");
		final List<simpleuser> l = new ArrayList<simpleuser>();
		String me = (String) session.getAttribute("user");
		// The call order fixes the list order: public groups, then own groups, then users, all
		// sent under the key lista.
		addPublicgroups(key, l);
		addMyGroups(key, l, me);
		addUsers(key, l, me);
		return new ModelAndView(createJsonView(), "lista", l);
	}

	@RequestMapping("/ping.json")
	public ModelAndView ping() {
		log.debug("ping");
		// An empty pong lets a client check that the server answers.
		return new ModelAndView(createJsonView(), "pong", "");
	}

	@RequestMapping("/users.json")
	public ModelAndView userlist(@RequestParam("key") final String key,
			final HttpSession session) {
		log.info("Computing users for key [" + key + "]");
		final List<simpleuser> l = new ArrayList<simpleuser>();
		String me = (String) session.getAttribute("user");
		addUsers(key, l, me);
		return new ModelAndView(createJsonView(), "lista", l);
	}

	private void addUsers(final String key, final List<simpleuser> l, final String me) {
		final List<IUser> us;
		// Internal users search all users; anyone else searches only the users linked to them.
		if (users.isInternal(me))
			us = dao.searchUser(key);
		else
			us = dao.searchUserLinkedTo(me,key);
		
		for (final IUser u : us)
			l.add(new simpleuser(u));

	}

	private void addPublicgroups(final String key, final List<simpleuser> l) {
		for (final IGroup g : dao.searchPublicGroups(key))
			l.add(new simpleuser(g));

	}

	private void addMyGroups(final String key, final List<simpleuser> l, final String me) {
		for (final IGroup g : dao.searchGroups(me, key))
			l.add(new simpleuser(g));
	}

	@RequestMapping("/verify.json")
	public ModelAndView verify(@RequestParam("email") final String pEmail) {
		final boolean e = users.userExists(pEmail);
		// The boolean reaches the client under the key exists.
		return new ModelAndView(createJsonView(), "exists", e);
	}

	/**
	 * A new JsonView is made for every response; the method is protected so a subclass can return
	 * another view.
	 */
	protected AbstractView createJsonView() {
		return new JsonView();
	}

}
