/*
 * Persistent group of recipients with one owner and two kinds of member: registered users kept
 * through the groupusers join table keyed by username, and bare email addresses kept as an eagerly
 * loaded string collection. getSize counts both kinds together, and the reserved flag is stored as
 * Y/N and defaults to false. Both member collections are sets, so adding an existing member
 * changes nothing.
 */
package it.ralteren.teleporter.domain;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.CollectionOfElements;
import org.hibernate.annotations.Type;

@Entity(name = "gruppo")
public class Group implements IGroup {
    @Id
    @GeneratedValue
    private long id;

    @Column
    private String name;

    // ha un solo proprietario
    @ManyToOne
    private User owner;

    @Column
    @Type(type = "org.hibernate.type.YesNoType")
    private boolean reserved = false;

    // ha piu utenti
    @ManyToMany(targetEntity = User.class)
    @JoinTable(name = "groupusers", joinColumns = @JoinColumn(name = "group_id"), inverseJoinColumns = @JoinColumn(name = "username"))
    private Set<User> users = new HashSet<User>();

    // o piu emails
    @Column
    @CollectionOfElements(fetch = FetchType.EAGER, targetElement = String.class)
    private Set<String> spotusers = new HashSet<String>();

    public Group() {
    }

    public Group(long pId) {
        id = pId;
    }

    public long getId() {
        return id;
    }

    public void setId(long pId) {
        id = pId;
    }

    public String getName() {
        return name;
    }

    public User getOwner() {
        return owner;
    }

    public Collection<User> getUsers() {
        return users;
    }

    public void setName(String pName) {
        name = pName;
    }

    public void setOwner(IUser pUser) {
        // The cast means any IUser that is not a User throws ClassCastException here; the same
        // holds for addUser.
        owner = (User) pUser;
    }

    public void setUsers(Set<User> pUsers) {
        // Replaces the set itself, so the caller's set becomes the live membership and later
        // changes through either reference show in both.
        users = pUsers;
    }

    public void addUser(IUser pU) {
        users.add((User) pU);
    }

    public void removeUser(IUser pU) {
        // No cast here, so an IUser that is not a User simply matches nothing and the set stays
        // unchanged.
        users.remove(pU);
    }

    public Collection<String> getSpotusers() {
        return spotusers;
    }

    public void addSpotUser(String pEmail) {
        spotusers.add(pEmail);
    }

    public void setSpotusers(Set<String> pSpotusers) {
        spotusers = pSpotusers;
    }

    public void removeSpotUser(String pEmail) {
        spotusers.remove(pEmail);
    }

    public void setReserved(boolean reserved) {
        this.reserved = reserved;
    }

    public boolean getReserved() {
        return reserved;
    }

    public int getSize() {
        // Users and email entries are counted separately, so 3 users plus 2 emails gives 5, and a
        // person present in both collections counts twice.
        return (users.size() + spotusers.size());
    }

}
