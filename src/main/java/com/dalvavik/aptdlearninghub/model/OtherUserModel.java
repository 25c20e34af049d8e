/*
 * Holds the full set of one user's profile values in mutable fields with a getter and setter for
 * each. Every string starts as null and trainer and group start as false and 0 until set, so a
 * partly filled instance is possible and callers must allow for null text.
 */
package com.dalvavik.aptdlearninghub.model;

// A user's full profile, as shown on a profile and kept in the recent-user table.
public class OtherUserModel {

    private String userID;
    private String firstName;
    private String lastName;
    /**
     * Two separate identifiers beside userID; the class treats all three as plain text and relates
     * none of them to the others.
     */
    private String globalID;
    private String orgID;
    private String jobLocation;
    private String country;
    /**
     * Kept apart from any other address and never checked for format here.
     */
    private String personalEmail;
    /**
     * Free text, unchecked, and null until set.
     */
    private String motto;
    private String imageURL;
    /**
     * Defaults to false, so a profile whose trainer flag was never set reads as a non-trainer.
     */
    private boolean trainer;
    /**
     * An int that defaults to 0; setGroup accepts any value.
     */
    private int group;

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

    public String getGlobalID() {
        return globalID;
    }

    public void setGlobalID(String globalID) {
        this.globalID = globalID;
    }

    public String getOrgID() {
        return orgID;
    }

    public void setOrgID(String orgID) {
        this.orgID = orgID;
    }

    public String getJobLocation() {
        return jobLocation;
    }

    public void setJobLocation(String jobLocation) {
        this.jobLocation = jobLocation;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getPersonalEmail() {
        return personalEmail;
    }

    public void setPersonalEmail(String personalEmail) {
        this.personalEmail = personalEmail;
    }

    public String getMotto() {
        return motto;
    }

    public void setMotto(String motto) {
        this.motto = motto;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public boolean isTrainer() {
        return trainer;
    }

    public void setTrainer(boolean trainer) {
        this.trainer = trainer;
    }

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }
}
