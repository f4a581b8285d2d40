/*
 * User account contract: identity and contact fields, a password checked through hasPassword, a
 * UserType profile compared by isAtLeast, a deleted flag and links to other users. The has methods
 * test a given email, username, password or linked user against this account, and the setters
 * change the account in place.
 */
package it.ralteren.teleporter.domain;

public interface IUser {

    public String getEmail();

    public boolean hasPassword(String pPassword);

    public String getName();

    public String getSurname();

    public String getCompany();

    public boolean isAtLeast(final UserType pType);

    public void setCompany(final String pCompany);

    public void setSurname(final String pSurname);

    public void setName(final String pName);

    public String getUsername();

    void setPassword(String pPassword);

    /**
     * collega l'utente passato in parametro
     *
     * @param pUser
     */
    void addLinked(IUser pUser);

    /**
     * rimuove l'utente passato in parametro
     *
     * @param pUser
     */
    void removeLinked(IUser pUser);

    void setProfile(UserType pProfile);

    UserType getProfile();

    public String getCompleteName();

    public String getPassword();

    public void setEmail(String pMail);

    public boolean hasEmail(String pMail);

    public void setDeleted(final boolean pDeleted);

    public boolean getDeleted();

    public boolean hasUsername(String pUsername);

    public boolean hasLinked(IUser pUser);

    public boolean hasLinked(String pUsername);

}
