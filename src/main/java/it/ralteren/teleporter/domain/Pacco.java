/*
 * Models a persisted package of files sent by one sender to many receivers, with its send time,
 * expiry, optional password and state. Receivers are added by address, user or group.
 * explodeGroups can replace groups by their members, and createDeliverables then gives each
 * receiver one deliverable per file. Completion and download progress are not stored but computed
 * on demand from those deliverables. setSent and setExpires both recompute the expiry date, so the
 * date appears once both the send time and the day count are known, in either order.
 */
package it.ralteren.teleporter.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.annotations.Type;

@Entity(name="pacco")
public class Pacco implements IPacco, Serializable {

	private static final long serialVersionUID = 3760246090069134369L;

	@Transient
	private static final Log log = LogFactory.getLog(Pacco.class);
	
	@Id 
	@GeneratedValue
	private long id;

	@Column
	private final Date created = new Date();

	/**
	 * Stays null until calcExpireDate has both a send date and a day count.
	 */
	@Column
	private Date expireDate = null;
	
	@Column
	private String code;

	@Column
	private Date sent;

	/**
	 * The sender is either a registered user or just the address in mittente_mail; getMailMittente
	 * and getSenderName use the user when one is linked.
	 */
	@ManyToOne
	private User mittente;

	@Column
	private String mittente_mail;
	
	@OneToMany(cascade={CascadeType.ALL}, targetEntity=LocalFile.class)
	@JoinTable(name="filesdeipacchi", joinColumns=@JoinColumn(name="pacco_id"), inverseJoinColumns=@JoinColumn(name="file_id"))
	private final List<LocalFile> files = new ArrayList<LocalFile>();

	@OneToMany(cascade={CascadeType.ALL}, targetEntity=Receiver.class)
	@JoinColumn(name="pacco_id")
	private final List<Receiver> receivers = new ArrayList<Receiver>();
	
	@Column
	@Type(type="org.hibernate.type.YesNoType") 
	private boolean report = false;

	@Column
	@Type(type="org.hibernate.type.YesNoType") 
	private boolean reportmultiple = false;

	/**
	 * Days from sending until expiry; while null, no expiry date is computed.
	 */
	@Column
	private Integer expires;
	
	@Column
	private String password = null;

	@Enumerated(EnumType.STRING)
	private StatoPacco state = StatoPacco.unsent;

	public Pacco() {
	}

	public Pacco(User pUser) {
		mittente = pUser;
	}


	public long getId() {
		return id;
	}

	@Override
	public String toString() {
		StringBuilder vRet = new StringBuilder("Pacco di ["); 
		vRet.append(mittente);
		vRet.append("]\n");
		vRet.append("rec[ ");
		for (IReceiver s : receivers) {
			vRet.append(s);
			vRet.append(' ');
		}
		vRet.append("]\n");
		vRet.append("files [ ");
		for (LocalFile s : files) {
			vRet.append(s.getName());
			vRet.append(' ');
		}
		vRet.append("]\n");

		return vRet.toString();
	}




	public void addDestinatario(String dest) {
		receivers.add(new Receiver(dest));
	}
	
	public void addDestinatario(IGroup pGroup) {
		receivers.add(new Receiver(pGroup));
	}

	public void addDestinatario(IUser user) {
		receivers.add(new Receiver(user));
		
	}

	/**
	 * If several receivers match, the loop keeps the last one, so only that one is removed; no
	 * match leaves the list unchanged. Removing after the loop avoids changing the list while
	 * iterating it.
	 */
	public void removeDestinatario(String dest) {
		IReceiver todel = null;
		for (IReceiver r : receivers) {
			if (r.hasEmail(dest)) todel = r;
		}
		if (todel!=null) {
			receivers.remove(todel);
		}
	}
	
	/**
	 * Same rule as the address variant, but users are matched by username through hasUser.
	 */
	public void removeDestinatario(IUser dest) {
		IReceiver todel = null;
		for (IReceiver r : receivers) {
			if (r.hasUser(dest)) todel = r;
		}
		if (todel!=null) {
			receivers.remove(todel);
		}
	}
	
	public void removeDestinatario(IGroup dest) {
		IReceiver todel = null;
		for (IReceiver r : receivers) {
			if (r.hasGroup(dest)) todel = r;
		}
		if (todel!=null) {
			receivers.remove(todel);
		}
	}
	
	
	
	/**
	 * Returns the live list, so changes through it alter the package, whereas getReceivers returns
	 * a copy.
	 */
	public Collection<LocalFile> getFiles() {
		return this.files;
	}

	public void addFile(LocalFile pFile) {
		files.add(pFile);
	}

	public void removeFile(LocalFile pFile) {
		files.remove(pFile);
	}

	public int getFilesCount() {
		return files.size();
	}

	public long getFilesSize() {
		long vRet = 0;
		for (LocalFile f : files) {
			vRet += f.getSize();
		}

		return vRet;
	}

	public void setSent() {
		this.sent = new Date();
		this.state = StatoPacco.sent;
		
		calcExpireDate();
		
	}


	public boolean isSent() {
		if (sent != null) return true;
		return false;
	}

	/**
	 * Each receiver gets one deliverable per file, so 2 receivers and 3 files give 6; a second
	 * call adds another full set. Group receivers present at call time get deliverables
	 * themselves, not their members.
	 */
	public void createDeliverables() {
		for (IReceiver r : receivers) {
			for (LocalFile f : files) {
				r.addDeliverable(this.getMailMittente(), f);
				log.info("Created deliverables for user "+r);
			}
		}
	}

	/**
	 * Removes the last file with this id, if any; the assert is checked only when assertions are
	 * enabled.
	 */
	public void delFile(long pId) {
		assert (pId>0);
		LocalFile todel = null;
		for (LocalFile f : files) {
			if (pId == f.getId()) todel = f;
		}
		if (todel!=null) {
			files.remove(todel);
		}
		
	}

	public void setExpires(int pExpires) {
		this.expires = pExpires;

		calcExpireDate();

	}


	/**
	 * Example: sent at a given time with expires 3 gives an expiry 3 calendar days later at the
	 * same time of day.
	 */
	private void calcExpireDate() {
		if (sent == null || expires == null) return;
		
		Calendar vDate = Calendar.getInstance();
		vDate.setTime(sent);
		vDate.add(Calendar.DATE, expires);
		expireDate = vDate.getTime();
	}


	public void setReport(boolean pReport) {
		this.report = pReport;
	}

	public void setReportMultiple(boolean pReport) {
		this.reportmultiple = pReport;		
	}

	public void setMittente(String pMittente) {
		this.mittente_mail = pMittente;
	}

	public Date getCreateDate() {
		return this.created;
	}

	public User getMittente() {
		return this.mittente;
	}

	public String getMittente_mail() {
		return mittente_mail;
	}

	public boolean isReport() {
		return report;
	}

	public boolean isReportmultiple() {
		return reportmultiple;
	}
	
	
	/**
	 * Falls back to the stored address when no sender user is linked, for instance after
	 * clearMittenteUser.
	 */
	public String getMailMittente() {
		return this.mittente == null ? this.mittente_mail : this.mittente.getEmail();
	}


	/**
	 * With no receivers this is true; a receiver is complete once every one of its deliverables is
	 * delivered.
	 */
	public boolean isComplete() {
		for (IReceiver d : this.receivers) 
			if (!d.isComplete()) return false;
		return true;
	}

	public void clearMittenteUser() {
		this.mittente = null;
	}


	public boolean getDownloading() {
		return isDownloading();
	}


	/**
	 * True only while incomplete and some receiver has finished or started. With two receivers and
	 * one file, one delivery makes it true; the second makes it complete and so false.
	 */
	@Override
	public boolean isDownloading() {
		if (this.isComplete()) return false;
		for (IReceiver d : this.receivers) 
			if (d.isComplete() || d.isDownloading()) return true;
		return false;
	}


	@Override
	public String getCode() {
		return code;
	}
	
	public void setCode(String pCode) {
		code = pCode;
	}

	@Override
	public Collection<String> getReceiversEmail() {
		List<String> vRet = new ArrayList<String>();
		for (IReceiver u : this.receivers) {
			vRet.add(u.getEmail());
		}
		return vRet;
	}

	@Override
	public String getSenderName() {
		return this.mittente == null ? this.mittente_mail : this.mittente.getCompleteName();
	}
	
	public IUser getSender() {
		return mittente;
	}

	@Override
	public Collection<IReceiver> getReceivers() {
		return new ArrayList<IReceiver>(this.receivers);
	}
	
	public Date getExpireDate() {
		return this.expireDate;
	}
	
	public Date getSentDate() {
		return this.sent;
	}

	public boolean getAllHaveDownloaded(ILocalFile pFile) {
		for (IReceiver r : this.receivers) {
			IDeliverable d = r.getDeliverable(pFile);
			if (!d.isDelivered()) return false;
		}
		return true;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String pPassword) {
		this.password = pPassword;
	}
	
	/**
	 * An empty password counts as none, leaving the package open.
	 */
	public boolean getPwdProtected() {
		if (password == null || "".equals(password)) return false;
		return true;
	}

	/**
	 * Unprotected packages accept any input, null included; otherwise only an exact,
	 * case-sensitive match passes.
	 */
	@Override
	public boolean isAccessible(String pPwd) {
		if (!this.getPwdProtected()) return true;
		if (pPwd == null || "".equals(pPwd)) return false;
		return pPwd.equals(this.password);
	}

	@Override
	public void setState(StatoPacco pState) {
		this.state = pState;
	}
	
	public StatoPacco getState() {
		return this.state;
	}

	/**
	 * Reads only the state, not expireDate, so the package counts as expired only after
	 * setState(expired).
	 */
	@Override
	public boolean isExpired() {
		if (state == StatoPacco.expired) return true;
		return false;
	}
	
	/**
	 * Group receivers are collected first and replaced in a second loop, so the list is not
	 * changed while being iterated. Each group receiver is removed and its users, then its spot
	 * addresses, are appended at the end, so receivers added before the group keep their places.
	 * Members are not checked against existing receivers.
	 */
	@Override
	public void explodeGroups() {
		List<IReceiver> vGroups = new ArrayList<IReceiver>();
		for (IReceiver c : receivers) {
			if (c.getGroup() != null) vGroups.add(c);
		}
		for (IReceiver r : vGroups) {
			receivers.remove(r);
			for (IUser u : r.getGroup().getUsers()) {
				receivers.add(new Receiver(u));
			}
			for (String s : r.getGroup().getSpotusers()) {
				receivers.add(new Receiver(s));
			}
		}
	}
}
