/*
 * Persistent delivery of one file to one receiver, tracking a code, the sender, failed attempts
 * and whether and when it was delivered. A new instance takes sender and file; addFailure
 * increments the attempt counter, and setDelivered marks it done and stamps the delivery time.
 */
package it.ralteren.teleporter.domain;

import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Type;

/**
 * un file da consegnare viene mappato con cartelle e account
 */
@Entity(name = "deliverable")
public class Deliverable implements IDeliverable {

	@Id
	@GeneratedValue
	private long id;

	@Column
	private String code;

	/**
	 * Set to the moment the object is constructed.
	 */
	@Column
	private final Date created = new Date();

	@Column
	private String sender;

	// file
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE }, targetEntity = LocalFile.class)
	@JoinColumn(nullable = true, updatable = true)
	@ForeignKey(name = "fk_file_id")
	private LocalFile file;

	// receiver id
	@ManyToOne(cascade = { CascadeType.PERSIST, CascadeType.MERGE }, targetEntity = Receiver.class)
	@JoinColumn(name = "receiver_id", updatable = false, insertable = false)
	private Receiver receiver;

	/**
	 * Stored as a Y/N character column rather than a numeric boolean.
	 */
	@Column
	@Type(type = "org.hibernate.type.YesNoType")
	private boolean delivered;

	/**
	 * setDelivered leaves this unchanged, so it keeps the number of failures that came before a
	 * success.
	 */
	@Column
	private int attempts;

	@Column
	private Date deliveredDate;

	public Deliverable() {

	}

	public Deliverable(String pSender, LocalFile pFile) {
		this.file = pFile;
		this.sender = pSender;
	}

	public void setCode(String pNewCode) {
		code = pNewCode;
	}

	public Date getCreated() {
		return this.created;
	}

	public String getCode() {
		return code;
	}

	public String getSender() {
		return sender;
	}

	public Receiver getReceiver() {
		return receiver;
	}

	public ILocalFile getFile() {
		return file;
	}

	@Override
	public String toString() {
		// Prints the file name, or null when no file is attached, in the form [code,
		// sender->receiver, fileName].
		return String.format("[%s, %s->%s, %s]", code, sender, receiver, file == null ? null : file.name);
	}

	public void addFailure() {
		attempts++;
	}

	public void setDelivered() {
		this.delivered = true;
		this.deliveredDate = new Date();
	}

	public boolean isDelivered() {
		return this.delivered;
	}

	public int getAttempts() {
		return this.attempts;
	}

	public Date getDeliveredDate() {
		return this.deliveredDate;
	}

	public long getId() {
		return this.id;
	}
}
