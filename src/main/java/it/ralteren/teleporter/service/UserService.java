/*
 * Declares the user operations: account creation for internal and external users, lookup and login
 * by credentials, password reminders and changes, profile switching, deletion and the admin check.
 * Methods that may send mail declare MessagingException.
 */
package it.ralteren.teleporter.service;

import it.ralteren.teleporter.domain.IUser;

import java.util.List;

import javax.mail.MessagingException;

public interface UserService {

	public void createNewUser(String pUsername, String pEmail, String pName,
			String pSurname, String pCompany) throws MessagingException;
	
	public IUser createUser( String pUsername, String pEmail, String pName,
			String pSurname, String pCompany) ;

	public void createInternalUser(String pUsername, String pEmail,
			String pName, String pSurname, String pCompany)
			throws MessagingException;

	public boolean isInternal(String pUsername);

	public IUser getUser(String pUsername);

	public IUser logUser(String pUsername, String pPassword);

	public boolean userExists(String pEmail);

	public void forgotPassword(String pEmail) throws MessagingException;

	/**
	 * Declared with a bare Exception so that implementations can rethrow whatever their cleanup of
	 * the user's references raises.
	 */
	public void deleteUser(String pUsername) throws Exception;

	public void updateUser(String pUsername, String pName, 
			String pSurname, String pCompany, String pEmail)
			throws MessagingException;

	public IUser getLdapUser(String pLdapUser);

	public void switchProfile(String pUsername);

	public void changePassword(IUser pUser, String pNew);

	public void checkAndCreateAdmin();
	
	public List<IUser> getAllUsers();
	
	public void saveUser(IUser pUser);

}
