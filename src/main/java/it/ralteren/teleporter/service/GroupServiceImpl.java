/*
 * Carries out the group operations on the DAO inside a transaction per method. Each membership
 * change loads the group by id, changes it and saves it again.
 */
package it.ralteren.teleporter.service;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.domain.Group;
import it.ralteren.teleporter.domain.IGroup;
import it.ralteren.teleporter.domain.IUser;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class GroupServiceImpl implements GroupService {
	
	@Autowired
	private ApplicationDao _dao;
	
	/**
	 * The username is resolved to a user record before it is added to the group.
	 */
	public void addUser(Long pGroupId, String pUser) {
		IGroup g = _dao.getGroup(pGroupId);
		IUser u = _dao.getUser(pUser);
		g.addUser(u);
		_dao.save(g);
	}

	/**
	 * Outside members are kept as plain email strings, with no user lookup.
	 */
	public void addSpotUser(Long pGroupId, String pEmail) {
		IGroup g = _dao.getGroup(pGroupId);
		g.addSpotUser(pEmail);
		_dao.save(g);		
	}

	public void removeUser(Long pGroupId, String pUser) {
		IGroup g = _dao.getGroup(pGroupId);
		IUser u = _dao.getUser(pUser);
		g.removeUser(u);
		_dao.save(g);		
	}

	public void removeSpotUser(Long pGroupId, String pEmail) {
		IGroup g = _dao.getGroup(pGroupId);		
		g.removeSpotUser(pEmail);
		_dao.save(g);				
	}

	/**
	 * Differs from createPublicGroup only in the reserved flag, which is true here.
	 */
	public void createGroup(String pName, IUser pUser) {
		IGroup g = new Group();
		g.setName(pName);
		g.setOwner(pUser);
		g.setReserved(true);
		_dao.save(g);
	}

	/**
	 * Loads the group by id and deletes that entity through the DAO.
	 */
	public void deleteGroup(Long pId) {
		IGroup g = _dao.getGroup(pId);
		_dao.delete(g);
		
	}

	public void createPublicGroup(String pName, IUser pUser) {
		IGroup g = new Group();
		g.setName(pName);
		g.setOwner(pUser);
		g.setReserved(false);
		_dao.save(g);		
	}

	public IGroup getGroup(Long pGroupId) {
		return _dao.getGroup(pGroupId);
	}

	public List<IGroup> getPublicGroups() {
		return _dao.getPublicGroups();
	}

	public List<IGroup> getUserGroups(IUser pUser) {
		return _dao.getGroups(pUser);
	}
		
}
