package it.ralteren.teleporter.service;

import it.ralteren.teleporter.domain.ILocalFile;
import it.ralteren.teleporter.domain.IPacco;
import it.ralteren.teleporter.domain.IReceiver;

import java.io.File;

import javax.mail.MessagingException;

/**
 * Operations on packages (IPacco), their receivers and their files.
 */
public interface DeliveryService {

	void addFailed(String pCode);

	ILocalFile addFile(Long pId, String pFileName, String pCode);

	ILocalFile addFile(Long pId, File pFile, String pFileName, String pCode);

	IPacco addUser(Long pId, String pUser);

	IPacco createPaccoSpot(String pCode);
	
	IPacco delAddress(Long pId, String pAddress);
	
	IPacco addAddress(Long pId, String pAddress);
	
	IPacco addGroup(Long pId, Long pGroupId);
	
	IPacco delGroup(Long pId, Long pGroupId);
	

	void delivered(String pCode);

	IPacco delUser(Long pId, String pUser);

	boolean isInvalid(Long pId);

	IPacco loadOrCreatePacco(Long pId, String pCode);

	void removeFile(Long pId, Long pFileId);

	/**
	 * @param pId
	 * @param pAssurance
	 * @param pCCmysender
	 * @param pPwd
	 * @param pFrom
	 * @param string
	 * @throws MessagingException 
	 */
	void send(Long pId, int pAssurance, Boolean pCCmysender, Boolean pPwd, String pFrom, String string) throws MessagingException;

	IPacco loadPacco(Long pId);

	void deliveredAll(String pCode);

	void addFailedAll(String pCode);

	IReceiver getReceiverByCode(String pReceiverCode);

	void deletePacco(IPacco pPacco);

	/**
	 * Called by the scheduled cleanup jobs.
	 */
	void deleteExpiredPacco();
	void deleteUnsentPacco();

	boolean isValidSpotUpload(String pCode);

	void invalidateSpot(String pCode);
	void generateUploadRequest(String pFrom, String pReason,String pCode) throws MessagingException;

}
