/*
 * A mutable topic record with its title, picture, category, type, author and counts. Every field
 * has a getter and setter, and nothing checks or links the values, so categoryID and category, or
 * userID and the names, can disagree if set separately.
 */
package com.dalvavik.aptdlearninghub.model;

// A discussion topic as listed and as kept in the recent-topic tables.
public class TopicModel {

    /**
     * All ids here are Strings, so they are compared with equals.
     */
    private String id;
    private String title;
    private String imageUrl;
    /**
     * Both the category id and its display name are stored; setting one does not update the other.
     */
    private String categoryID;
    private String category;
    /**
     * Kept as raw text; the class attaches no meaning to its values.
     */
    private String topicTypeID;
    private String userID;
    private String firstName;
    private String lastName;
    /**
     * Both counts default to 0 and accept any int, negatives included.
     */
    private int likes;
    private int comments;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(String categoryID) {
        this.categoryID = categoryID;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTopicTypeID() {
        return topicTypeID;
    }

    public void setTopicTypeID(String topicTypeID) {
        this.topicTypeID = topicTypeID;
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

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }
}
