/*
 * Turns audit events into Activity records stored through the DAO, each with a type and a short
 * text. userLogin and removedDirectory store nothing.
 */
package it.ralteren.teleporter.service;

import it.ralteren.teleporter.ApplicationDao;
import it.ralteren.teleporter.domain.Activity;
import it.ralteren.teleporter.domain.ILocalFile;
import it.ralteren.teleporter.domain.IReceiver;
import it.ralteren.teleporter.domain.IUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class LogServiceImpl implements LogService {

	@Autowired
	private ApplicationDao dao;
	
	public void setDao(ApplicationDao pDao) {
		dao = pDao;
	}
	
	/**
	 * The stored text has the form "[ip]->[username]", so it keeps where the attempt came from and
	 * which account it named.
	 */
	public void loginError(String pUsername, String pPassword, String pIp) {
		// the attempted password is not recorded
		Activity a = new Activity(Activity.Type.loginError,
				String.format("[%s]->[%s]", pIp,pUsername));
		dao.storeActivity(a);
	}

	public void userLogin(IUser pU) {
	}
	
	/**
	 * The full name is read at deletion time, so the record still names the user after the account
	 * is gone.
	 */
	public void userDeleted(IUser pUser) {
		Activity vAct = new Activity(Activity.Type.deletedUser,
				pUser.getCompleteName());
		dao.storeActivity(vAct);
	}



	public void removedFile(String pName) {
		Activity a = new Activity(Activity.Type.removedFile, pName);
		dao.storeActivity(a);
	}



	public void removedDirectory(String pName) {
	}



	public void uploadedFile(IUser pSender, String pName) {
		Activity a = new Activity(pSender, Activity.Type.uploadedFile, pName);
		dao.storeActivity(a);
	}

	/**
	 * The actor is the registered user's full name, otherwise the receiver's email, or null when
	 * there is no receiver. The text is the stored file's name, so pFile and its file must be
	 * present.
	 */
	public void downloadedFile(IReceiver pReceiver, ILocalFile pFile) {
		String vUser = null;
		if (pReceiver != null) {
			vUser = pReceiver.getUser() != null ? pReceiver.getUser().getCompleteName() : pReceiver.getEmail();
		}
		Activity a = new Activity(vUser,
				Activity.Type.downloadedFile, pFile.getFile().getName());
		dao.storeActivity(a);
	}

}
