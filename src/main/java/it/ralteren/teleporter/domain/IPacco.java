package it.ralteren.teleporter.domain;

import java.util.Collection;
import java.util.Date;

public interface IPacco {

	/**
	 * Recipients come in three kinds: user, bare email string, or group. removeDestinatario
	 * has a matching overload for each kind.
	 */
	public void addDestinatario(IUser pU);

	public void addDestinatario(String pEmail);

	public void addFile(LocalFile pFile);

	public void createDeliverables();

	public void delFile(long pFIdToDelete);

	public boolean getAllHaveDownloaded(ILocalFile pFile);

	public String getCode();

	public Date getCreateDate();

	public Date getExpireDate();

	public Collection<LocalFile> getFiles();

	/**
	 * Count and total size of the files in the package. The size is a long so it can go past 2 GB.
	 */
	public int getFilesCount();

	public long getFilesSize();

	public long getId();

	public String getMailMittente();

	public User getMittente();

	public Collection<IReceiver> getReceivers();

	public Collection<String> getReceiversEmail();

	public String getSenderName();

	public Date getSentDate();

	public boolean isComplete();

	public boolean isDownloading();

	public boolean isReport();

	public boolean isReportmultiple();

	public boolean isSent();

	public void removeDestinatario(IUser pDestinatario);

	public void removeDestinatario(String pEmail);

	public void removeFile(LocalFile pFileToRemove);

	public void setCode(String pNewCode);

	/**
	 * setta i giorni oltre il quale si consideri scaduto il pacco
	 */
	public void setExpires(int pExpires);

	public void setMittente(String pMittente);

	public void setReport(boolean pReport);

	public void setReportMultiple(boolean pReportMultiple);

	public void setSent();

	/**
	 * getPwdProtected reports whether a password is set, and isAccessible takes a candidate
	 * password.
	 */
	public String getPassword();

	public void setPassword(String pPassword);

	/**
	 * la password del pacco e' settata?
	 */
	public boolean getPwdProtected();

	/**
	 * setta lo stato
	 */
	public void setState(StatoPacco pState);

	public StatoPacco getState();

	/**
	 * Read this together with getExpireDate, which setExpires derives from a number of days.
	 */
	public boolean isExpired();

	public boolean isAccessible(String pPwd);

	public void addDestinatario(IGroup pG);

	public void explodeGroups();

	public void removeDestinatario(IGroup pG);

	public IUser getSender();

	public void clearMittenteUser();
}
