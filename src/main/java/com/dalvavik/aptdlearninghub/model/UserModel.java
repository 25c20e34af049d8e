/*
 * Holds one user row: ids, name, picture address and a trainer flag. id and trainer have setters
 * but no getters, so once set they cannot be read back through this class, and only userID, the
 * names and imageURL reach callers.
 */
package com.dalvavik.aptdlearninghub.model;

// A user row in followed-user, trainer-search and message-search lists.
public class UserModel {

    /**
     * A row id separate from userID; it is write-only here.
     */
    private String id;
    private String userID;
    private String firstName;
    private String lastName;
    private String imageURL;
    /**
     * Write-only here; code outside this class cannot read whether a row is a trainer.
     */
    private boolean trainer;

    public void setId(String id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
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

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setTrainer(boolean trainer) {
        this.trainer = trainer;
    }
}
