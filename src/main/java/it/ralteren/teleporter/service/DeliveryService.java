/*
 * Building and delivering packages (IPacco): one is created or loaded for a user and gets files,
 * recipient addresses, users and groups, then it is sent by mail. Receivers are looked up by code
 * and marked delivered or failed, one at a time or all together. Spot codes can be created,
 * checked and invalidated, and expired or unsent packages can be purged.
 */
package it.ralteren.teleporter.service;

import it.ralteren.teleporter.domain.ILocalFile;
import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.domain.IReceiver;

import java.io.File;

import javax.mail.MessagingException;

public interface DeliveryService {

	void addFailed(String pCode);

	ILocalFile addFile(Long pId, String pName, String pComment);

	ILocalFile addFile(Long pId, File pFile, String pName, String pComment);

	IPacco addUser(Long pId, String pUser);

	IPacco createPaccoSpot(String pCode);
	
	IPacco delAddress(Long pId, String pAddress);
	
	IPacco addAddress(Long pId, String pAddress);
	
	IPacco addGroup(Long pId, Long pGroupId);
	
	IPacco delGroup(Long pId, Long pGroupId);
	

	void delivered(String pCode);

	IPacco delUser(Long pId, String pUser);

	boolean isInvalid(Long pId);

	/**
	 * Takes a username as well as an id, unlike loadPacco, which takes only the id.
	 */
	IPacco loadOrCreatePacco(Long pId, String pUsername);

	void removeFile(Long pId, Long pFileId);

	/**
	 * @param pId
	 * @param pExpires
	 * @param pRptPerFile
	 * @param pRptMultiple
	 * @param pPassword
	 * @param pComment
	 * @throws MessagingException 
	 */
	void send(Long pId, int pExpires, Boolean pRptPerFile, Boolean pRptMultiple, String pPassword, String pComment) throws MessagingException;

	IPacco loadPacco(Long pId);

	void deliveredAll(String pCode);

	void addFailedAll(String pCode);

	IReceiver getReceiverByCode(String pReceiverCode);

	void deletePacco(IPacco pPacco);

	void deleteExpiredPacco();
	void deleteUnsentPacco();

	/**
	 * createPaccoSpot, isValidSpotUpload and invalidateSpot all work with the same string code.
	 */
	boolean isValidSpotUpload(String pCode);

	void invalidateSpot(String pCode);
	/**
	 * Declares MessagingException, like send, so an upload request involves sending mail.
	 */
	void generateUploadRequest(String pUsername, String pAddress,String pComment) throws MessagingException;

}
