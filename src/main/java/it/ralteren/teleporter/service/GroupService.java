package it.ralteren.teleporter.service;

import it.ralteren.teleporter.domain.IGroup;
import it.ralteren.teleporter.domain.IUser;

import java.util.List;

/**
 * Group operations identify groups by id and users by username; spot users by email address.
 */
public interface GroupService {
	List<IGroup> getPublicGroups();
	List<IGroup> getUserGroups(IUser user);
	void createGroup(String pName, IUser pUser);
	void createPublicGroup(String pName, IUser vName);
	IGroup getGroup(Long pGroupId);
	void addUser(Long pG, String pU);
	void deleteGroup(Long pG);
	void removeUser(Long pG, String pU);
	void addSpotUser(Long pG, String pE);
	void removeSpotUser(Long pG, String pU); 
}
