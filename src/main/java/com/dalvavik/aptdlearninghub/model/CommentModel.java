/*
 * A mutable record of one comment, with its author's id, name and picture address, a group number,
 * a time, a like count and the comment text. All access goes through getters and setters, and no
 * value is checked or converted.
 */
package com.dalvavik.aptdlearninghub.model;

// A comment on a topic.
public class CommentModel {

    private String id;
    private String commenterID;
    private String firstName;
    private String lastName;
    private String imageURL;
    /**
     * An int, so it is 0 until setGroup is called; the class puts no range on it.
     */
    private int group;
    /**
     * The time is kept as unparsed text, so any sorting by it is string order unless a caller
     * parses it.
     */
    private String time;
    /**
     * Starts at 0 because int fields default to zero; setLikes accepts any int, negatives
     * included.
     */
    private int likes;
    private String comment;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCommenterID() {
        return commenterID;
    }

    public void setCommenterID(String commenterID) {
        this.commenterID = commenterID;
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

    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
