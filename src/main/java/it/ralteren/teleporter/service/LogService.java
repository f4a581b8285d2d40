/*
 * Declares the audit events the application records: logins and failed logins, removed files and
 * directories, uploads, downloads and deleted users, each given the people or names involved.
 */
package it.ralteren.teleporter.service;

import it.ralteren.teleporter.domain.ILocalFile;
import it.ralteren.teleporter.domain.IReceiver;
import it.ralteren.teleporter.domain.IUser;

public interface LogService {

	public abstract void userLogin(IUser u);

	public abstract void loginError(String pUsername, String pPassword, String pIp);

	public abstract void removedFile(String pName);

	public abstract void removedDirectory(String pName);

	public abstract void uploadedFile(IUser sender, String pName);

	public abstract void downloadedFile(IReceiver pReceiver, ILocalFile pFile);

	public abstract void userDeleted(IUser pUser);

}
