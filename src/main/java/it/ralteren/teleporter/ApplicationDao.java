/*
 * Declares the persistence operations the program uses for parcels with their deliverables and
 * receivers, users, groups, spot uploads, activity records and key–value settings. Callers get
 * entities through the new, get and search methods and hand them back through the save, store and
 * delete methods. startTransaction exposes a Hibernate Transaction, so callers can group several
 * of these calls into one unit of work. In the implementation shown, lookups by code or by primary
 * key return null when nothing matches, and the list methods return query results or results
 * filtered in memory.
 */
package it.ralteren.teleporter;

import it.ralteren.teleporter.domain.Activity;
import it.ralteren.teleporter.domain.IActivity;
import it.ralteren.teleporter.domain.IDeliverable;
import it.ralteren.teleporter.domain.IGroup;
import it.ralteren.teleporter.domain.ILocalFile;
import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.domain.IReceiver;
import it.ralteren.teleporter.domain.ISpotUpload;
import it.ralteren.teleporter.domain.IUser;

import java.util.Collection;
import java.util.List;

import org.hibernate.Transaction;

public interface ApplicationDao {
	
	public void savePacco(IPacco pPacco);
	/**
	 * Creates a parcel for the given sender; the implementation shown also saves it at once, so it
	 * is persistent when returned.
	 */
	public IPacco newPacco(IUser pUser);
	public void saveDeliverables(List<IDeliverable> pDel);
	public List<IDeliverable> getDeliverablesByUser(IUser pUser);
	public List<IPacco> getPaccoByUser(IUser pUser);
	public List<IDeliverable> getDeliverablesByReceiver(IUser pUser);
	public List<IReceiver> getAvailableReceiverByUser(IUser pUser);
	public IDeliverable getDeliverableByCode(String pCode);
	public IPacco getPaccoByCode(String pCode);
	public IReceiver getReceiverByCode(String pCode);
	public void save(IDeliverable pD);
	public void save(ILocalFile pF);
	public IPacco loadPacco(long id);
	public List<IUser> searchUser(String pKey);
	public List<IUser> searchUserLinkedTo(String pMe, String pKey);
	public IUser getUser(String pUsername, String pPassword);
	public void saveUser(IUser pUser);
	public IUser getUser(String pUsername);
	/**
	 * Only builds the user object, with the e-mail as both username and email; saveUser must
	 * follow to store it.
	 */
	public IUser newUserByEmail(String pEmail);
	public IUser getUserByEmail(String pEmail);
	/**
	 * Builds a user with only the username set; it stays unsaved until it is passed to saveUser.
	 */
	public IUser newUser(String pUsername);
	public List<IUser> getAllUsers();
	public List<IUser> getAllUsersByCompany();
	public List<IUser> getAllUsersSortBy(String pSortCriteria, Boolean pAsc);
	public ISpotUpload getSpotUpload(String pCode);
	public List<ISpotUpload> getAllSpotUpload();
	public ISpotUpload newSpotUpload();
	public void save(ISpotUpload pSu);
	/**
	 * pMonthsAgo is added to the current month, so 0 selects the current calendar month and -1 the
	 * one before.
	 */
	public List<IActivity> getAllActivities(int pMonthsAgo);
	public Collection<IPacco> getAllUnsentPacco();
	public void storeActivity(Activity pActivity);
	public Collection<IPacco> getAllExpiredPacco();
	public void deletePacco(IPacco pPacco);
	/**
	 * Begins a transaction on the current Hibernate session; the caller must commit it or roll it
	 * back.
	 */
	public Transaction startTransaction();
	public Collection<IPacco> getAllPresentPacco();
	public void deleteUser(String pUsername);
	public void save(IGroup pG);
	public List<IGroup> getGroups(IUser pUser);
	public IGroup getGroup(Long pId);
	public void delete(IGroup pG);
	public List<IGroup> searchGroups(String me, String key);
	public List<IGroup> searchPublicGroups(String key);
	public List<IGroup> getPublicGroups();
	
	/**
	 * Returns pDefault when no setting is stored under pKey.
	 */
	public String getSetting(String pKey, String pDefault);
	public void setSetting(String pKey, String pValue);
	public List<IGroup> getAllGroups();
	public List<IPacco> getAllPacco();
	public List<IPacco> getPaccoHistoryByUser(IUser pMe);
	public List<IPacco> getPaccoHistoryByUserInMonth(IUser pMe, int pAgo);
	public void delete(ISpotUpload pSpot);
}
