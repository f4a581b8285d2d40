/*
 * Declares group operations: listing public groups and a user's own groups, creating private or
 * public groups, deleting them, and adding or removing registered users by username and outside
 * members by email.
 */
package it.ralteren.teleporter.service;

import it.ralteren.teleporter.domain.IGroup;
import it.ralteren.teleporter.domain.IUser;

import java.util.List;

public interface GroupService {
	List<IGroup> getPublicGroups();
	List<IGroup> getUserGroups(IUser user);
	void createGroup(String pName, IUser pUser);
	void createPublicGroup(String pName, IUser pUser);
	IGroup getGroup(Long pGroupId);
	void addUser(Long pGroupId, String pUser);
	void deleteGroup(Long pId);
	void removeUser(Long pGroupId, String pUser);
	void addSpotUser(Long pGroupId, String pEmail);
	void removeSpotUser(Long pGroupId, String pEmail); 
}
