/*
 * One recipient of a Pacco, given as a plain address, a registered user or a group, holding one
 * deliverable per file sent to it. Its completion and download status come from those
 * deliverables. The package link is read-only here: pacco_id is written through the package's own
 * receivers mapping.
 */
package it.ralteren.teleporter.domain;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity(name="receiver")
public class Receiver implements IReceiver {

	@Id 
	@GeneratedValue
	private long id;
	
	@ManyToOne(cascade={CascadeType.PERSIST, CascadeType.MERGE}, targetEntity=Pacco.class)
	@JoinColumn(name="pacco_id", updatable=false, insertable=false)
	private Pacco pacco;
	
	@Column
	private String email;
	
	@Column
	private String code;
	
	@ManyToOne(optional=true)
	private User user;
	
	@ManyToOne(optional=true)
	@JoinColumn(name="group_id")
	private Group group;
	
	@OneToMany(cascade={CascadeType.ALL}, targetEntity=Deliverable.class)
	@JoinColumn(name="receiver_id")
	private final List<Deliverable> deliverables = new ArrayList<Deliverable>();

	
	public Receiver() {
	}
	
	public Receiver(String pDest) {
		user = null;
		email = pDest;
	}
	
	/**
	 * The address is copied from the user when constructed, so later changes to the user's email
	 * are not seen here. Any IUser that is not a User fails the cast.
	 */
	public Receiver(IUser pUser) {
		user = (User) pUser;
		email = user.getEmail();
	}
	
	/**
	 * Group receivers start with an empty address; Pacco.explodeGroups replaces them with one
	 * receiver per member.
	 */
	public Receiver(IGroup pG) {
		group = (Group) pG;
		email = "";
	}
	
	public long getId() {
		return id;
	}
	
	@Override
	public String toString() {
		return String.format("{%s, %s}", user, email);
	}

	public void addDeliverable(String pMailMittente, LocalFile pF) {
		Deliverable d = new Deliverable(pMailMittente, pF);
		deliverables.add(d);
	}

	public List<IDeliverable> getDeliverables() {
		return new ArrayList<IDeliverable>(this.deliverables);
	}

	@Override
	public String getEmail() {
		return email;
	}
	
	public boolean hasEmail(String pDest) {
		if (pDest==null) return false;
		return pDest.equals(email);
	}

	/**
	 * Users are matched by username, not by object identity.
	 */
	@Override
	public boolean hasUser(IUser pDest) {
		if (pDest==null || user==null) return false;
		return user.getUsername().equals(pDest.getUsername());
	}
	
	@Override
	public boolean hasGroup(IGroup pDest) {
		if (pDest == null || group==null) return false; 
		if (group.getId()==pDest.getId()) return true;
		return false;
	}

	/**
	 * True when there are no deliverables, so a receiver counts as complete before any are
	 * created.
	 */
	public boolean isComplete() {
		for (IDeliverable d : deliverables) 
			if (!d.isDelivered()) return false;
		return true;
	}

	public boolean getDownloading() {
		return isDownloading();
	}
	
	/**
	 * True when some but not all deliverables are delivered, for example 1 of 2.
	 */
	public boolean isDownloading() {
		if (this.isComplete()) return false;
		for (IDeliverable d : deliverables) 
			if (d.isDelivered()) return true;
		return false;
	}

	public int getCompletedNum() {
		int vRet = 0;
		for (IDeliverable d : this.deliverables) {
			if (d.isDelivered()) vRet++;
		}
		return vRet;
		
	}

	@Override
	public IPacco  getPacco() {
		return pacco;
	}

	public void setCode(String pCode) {
		this.code = pCode;
	}
	
	public String getCode() {
		return this.code;
	}
	
	public User getUser() {
		return this.user;
	}
	
	public String getName() {
		return this.user == null ? this.email : this.user.getCompleteName();
	}

	/**
	 * Returns null when no deliverable holds an equal file.
	 */
	public IDeliverable getDeliverable(ILocalFile pFile) {
		for (IDeliverable d : this.deliverables) {
			if (d.getFile().equals(pFile)) return d;
		}
		return null;
	}

	@Override
	public IGroup getGroup() {
		return this.group;
	}
	
	public void resetUser() {
		this.user = null;
	}
	
}
