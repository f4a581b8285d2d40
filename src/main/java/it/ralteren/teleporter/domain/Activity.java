/*
 * Persistent audit record of one event: its kind, who caused it, when, and an optional free-text
 * parameter. Every constructor except the empty one funnels into the String-user constructor,
 * which stamps the current time and falls back to the user "system" when no user is given.
 */
package it.ralteren.teleporter.domain;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity(name = "activity")
public class Activity implements IActivity {
	public enum Type {
		login, downloadClick, loginError, removedFile, removedDir, uploadedFile, downloadedFile, deletedUser
	};

	private static final String DEFAULT_LOGGER_USER = "system";

	@Id
	@GeneratedValue
	long id;

	@Column
	private Date date;

	/**
	 * Stored by ordinal, so reordering or inserting constants in Type changes the meaning of rows
	 * already saved.
	 */
	@Enumerated(value = EnumType.ORDINAL)
	private Type type;

	@Column
	private String user;

	@Column
	private String param;

	public Activity() {

	}

	/**
	 * user pseudo anonimo settato a "system"
	 *
	 * @param pType
	 * @param pParams
	 */
	public Activity(Type pType, String pParams) {
		this(DEFAULT_LOGGER_USER, pType, pParams);
	}

	public Activity(IUser pUser, Type pType, String pParams) {
		// A null user is recorded as "system"; otherwise the user's username is stored.
		this(pUser == null ? DEFAULT_LOGGER_USER : pUser.getUsername(), pType, pParams);
	}

	public Activity(String pUser, Type pType, String pParams) {
		this.date = new Date();
		this.user = (pUser == null) ? DEFAULT_LOGGER_USER : pUser;
		this.type = pType;
		this.param = pParams;
	}

	public long getId() {
		return id;
	}

	public Date getWhen() {
		return date;
	}

	public Type getType() {
		return type;
	}

	public String getUser() {
		return user;
	}

	public String getParam() {
		return param;
	}
}
