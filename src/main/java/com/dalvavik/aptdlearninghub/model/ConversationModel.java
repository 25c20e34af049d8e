/*
 * A mutable record of one conversation: its id, the two participant ids with a counter for each,
 * an update time, and one user's id, name and picture. updateDateTime and userID have setters
 * only, so once set they cannot be read back through this class.
 */
package com.dalvavik.aptdlearninghub.model;

// A private-message conversation, with the other person's name and picture.
public class ConversationModel {

    private String conversationID;
    private String userOne;
    private String userTwo;
    /**
     * Two int counters that sit beside userOne and userTwo and default to 0. Nothing here picks
     * one for a given viewer, so a caller must compare ids against userOne and userTwo to choose.
     */
    private int counterUserOne;
    private int counterUserTwo;
    /**
     * Kept as unparsed text and write-only here; there is no getter.
     */
    private String updateDateTime;
    /**
     * Write-only like updateDateTime; getFirstName and the other name and picture getters are the
     * only way to read who is shown.
     */
    private String userID;
    /**
     * The name and picture fields are independent of userOne and userTwo; nothing in this class
     * keeps them matched to either id.
     */
    private String firstName;
    private String lastName;
    private String imageURL;

    public String getConversationID() {
        return conversationID;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getUserOne() {
        return userOne;
    }

    public void setUserOne(String userOne) {
        this.userOne = userOne;
    }

    public String getUserTwo() {
        return userTwo;
    }

    public void setUserTwo(String userTwo) {
        this.userTwo = userTwo;
    }

    public int getCounterUserOne() {
        return counterUserOne;
    }

    public void setCounterUserOne(int counterUserOne) {
        this.counterUserOne = counterUserOne;
    }

    public int getCounterUserTwo() {
        return counterUserTwo;
    }

    public void setCounterUserTwo(int counterUserTwo) {
        this.counterUserTwo = counterUserTwo;
    }

    public void setUpdateDateTime(String updateDateTime) {
        this.updateDateTime = updateDateTime;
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
}
