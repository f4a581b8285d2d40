/*
 * Recipient of a pacco, matched by user, email or group, holding a code and deliverables looked up
 * by file, and reporting completion and downloading state.
 */
package it.ralteren.teleporter.domain;

import java.util.List;

public interface IReceiver {

	public void addDeliverable(String pMailMittente, LocalFile pFile);

	public String getCode();

	public List<IDeliverable> getDeliverables();

	public String getEmail();

	public IPacco getPacco();

	public boolean hasEmail(String pEmail);

	public boolean hasUser(IUser pU);

	public boolean isComplete();

	public void setCode(String pCode);

	public User getUser();

	public void resetUser();

	public String getName();

	public IDeliverable getDeliverable(ILocalFile pF);

	public boolean isDownloading();
	
	public IGroup getGroup();
	
	public boolean hasGroup(IGroup g);

}
