/*
 * Persists an application user keyed by username, with password, contact data, a profile level, a
 * soft-delete flag and a set of linked users kept in a join table. Equality and hash code rest
 * only on the username, so the linked set, like any hash-based set of users, finds its members by
 * username. The has* checks and isAtLeast only read fields already loaded on the object.
 */
package it.ralteren.teleporter.domain;

import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Type;

/**
 * Utente dell'applicazione, identificato dallo username. Due utenti sono uguali se hanno lo
 * stesso username.
 */
@Entity(name = "utente")
public class User implements IUser {

	@Id
	private String username;

	@Column
	private String password;

	@Column
	private String email;

	@Column
	private String name;

	@Column
	private String surname;

	@Column
	private String company;

	/**
	 * Stored as the ordinal, so reordering the UserType constants changes both what saved rows
	 * mean and the order isAtLeast compares.
	 */
	@Enumerated(EnumType.ORDINAL)
	private UserType profile;

	/**
	 * Stored as Y or N; setting it marks the row rather than removing it.
	 */
	@Column
	@Type(type = "org.hibernate.type.YesNoType")
	private boolean deleted = false;

	// gli utenti collegati: chi crea un utente esterno lo collega a se'
	@ManyToMany(targetEntity = User.class)
	@JoinTable(name = "linkedusers", joinColumns = @JoinColumn(name = "username"), inverseJoinColumns = @JoinColumn(name = "linked"))
	private Set<User> linked = new HashSet<User>();

	public User() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String pUsername) {
		username = pUsername;
	}

	/**
	 * A null stored username never matches, not even a null argument; hasPassword and hasEmail
	 * follow the same rule.
	 */
	public boolean hasUsername(String pUsername) {
		return username != null && username.equals(pUsername);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String pPassword) {
		password = pPassword;
	}

	public boolean hasPassword(String pPassword) {
		return password != null && password.equals(pPassword);
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String pMail) {
		email = pMail;
	}

	public boolean hasEmail(String pMail) {
		return email != null && email.equals(pMail);
	}

	public String getName() {
		return name;
	}

	public void setName(String pName) {
		name = pName;
	}

	public String getSurname() {
		return surname;
	}

	public void setSurname(String pSurname) {
		surname = pSurname;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String pCompany) {
		company = pCompany;
	}

	/**
	 * Missing parts become empty and the joining space is trimmed: name Ada with no surname gives
	 * Ada, and neither part gives an empty string.
	 */
	public String getCompleteName() {
		return StringUtils.trimToEmpty(StringUtils.defaultString(name) + " " + StringUtils.defaultString(surname));
	}

	public UserType getProfile() {
		return profile;
	}

	public void setProfile(UserType pProfile) {
		profile = pProfile;
	}

	/**
	 * Needs a profile on both sides, since a null one throws NullPointerException. The comparison
	 * follows declaration order: it is true when this user's constant is declared at or after
	 * pType.
	 */
	public boolean isAtLeast(UserType pType) {
		return profile.ordinal() >= pType.ordinal();
	}

	public boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(boolean pDeleted) {
		deleted = pDeleted;
	}

	/**
	 * Accepts only User objects; any other IUser fails the cast with ClassCastException.
	 */
	public void addLinked(IUser pUser) {
		linked.add((User) pUser);
	}

	/**
	 * Relies on equals and hashCode below, so a User with the same username removes the stored
	 * one.
	 */
	public void removeLinked(IUser pUser) {
		linked.remove(pUser);
	}

	public boolean hasLinked(IUser pUser) {
		return pUser != null && hasLinked(pUser.getUsername());
	}

	/**
	 * Linear scan by username. A null argument finds nothing, because hasUsername never matches
	 * null.
	 */
	public boolean hasLinked(String pUsername) {
		for (User u : linked) {
			if (u.hasUsername(pUsername)) return true;
		}
		return false;
	}

	/**
	 * Matches any IUser with the same username, not only User. A user whose username is null
	 * equals nothing, not even itself.
	 */
	@Override
	public boolean equals(Object pOther) {
		if (!(pOther instanceof IUser)) return false;
		return username != null && username.equals(((IUser) pOther).getUsername());
	}

	/**
	 * Because the hash comes from the username, don't change the username while the user sits in a
	 * hash-based set.
	 */
	@Override
	public int hashCode() {
		return username == null ? 0 : username.hashCode();
	}
}
