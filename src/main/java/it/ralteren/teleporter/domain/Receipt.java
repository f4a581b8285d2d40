/*
 * Persistent record of one transfer's sender, receiver, send and receive dates, and size; it
 * declares no accessors.
 */
package it.ralteren.teleporter.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Receipt {
	@Id
	@GeneratedValue
	long id;
	@Column
	String sender;
	@Column
	String receiver;
	@Column
	Date sent;
	@Column
	Date received;
	@Column
	long size;
	
	
}
