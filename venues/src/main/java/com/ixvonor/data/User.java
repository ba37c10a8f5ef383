/*
 * Holds the signed-in user's email address, Facebook user id, and first and last name, each a
 * nullable string with a getter and a setter.
 */
package com.ixvonor.data;

/** The signed-in user as kept in the database: one row, no key. */
public class User {

    private String emailAddress;
    private String facebookUserId;
    private String firstName;
    private String lastName;

    /**
     * Transient, so Java serialization leaves it out; only __setDaoSession sets it.
     */
    private transient DaoSession daoSession;

    public User() {
    }

    /**
     * Takes the fields in the order email, Facebook id, first name, last name; swapping the two
     * name arguments still compiles.
     */
    public User(String emailAddress, String facebookUserId, String firstName, String lastName) {
        this.emailAddress = emailAddress;
        this.facebookUserId = facebookUserId;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getFacebookUserId() {
        return facebookUserId;
    }

    public void setFacebookUserId(String facebookUserId) {
        this.facebookUserId = facebookUserId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
