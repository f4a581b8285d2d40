/*
 * Operations on a recipient group: naming, ownership, registered members, bare email members and
 * the reserved flag. Group implements it, and its getters return concrete User objects.
 */
package it.ralteren.teleporter.domain;

import java.util.Collection;

public interface IGroup {

    public void setName(String pName);

    public void setOwner(IUser pU);

    public long getId();

    public User getOwner();

    public Collection<User> getUsers();

    public void addUser(IUser pU);

    public void removeUser(IUser pU);

    public String getName();

    public Collection<String> getSpotusers();

    public void addSpotUser(String pEmail);

    public void removeSpotUser(String pEmail);

    public boolean getReserved();

    public void setReserved(boolean pReserved);

}
