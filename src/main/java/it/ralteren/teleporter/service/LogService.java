package it.ralteren.teleporter.service;

import it.ralteren.teleporter.domain.ILocalFile;
import it.ralteren.teleporter.domain.IReceiver;
import it.ralteren.teleporter.domain.IUser;

/**
 * Activity audit hooks; some implementations record nothing.
 */
public interface LogService {

	public abstract void userLogin(IUser u);

	public abstract void loginError(String u, String p, String ip);

	public abstract void removedFile(String pName);

	public abstract void removedDirectory(String pName);

	public abstract void uploadedFile(IUser sender, String pName);

	public abstract void downloadedFile(IReceiver user, ILocalFile file);

	public abstract void userDeleted(IUser pUser);

}
