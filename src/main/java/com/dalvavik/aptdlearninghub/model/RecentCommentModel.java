/*
 * Joins a user's comment with the id and title of the topic it belongs to. The CommentModel is
 * held by reference, so changes made through getCommentModel show in this object.
 */
package com.dalvavik.aptdlearninghub.model;

// A comment the user wrote, with the id and title of its topic.
public class RecentCommentModel {

    /**
     * Kept as text, like CommentModel's own ids.
     */
    private String topicID;
    private String topicTitle;
    private CommentModel commentModel;

    public String getTopicID() {
        return topicID;
    }

    public void setTopicID(String topicID) {
        this.topicID = topicID;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public CommentModel getCommentModel() {
        return commentModel;
    }

    public void setCommentModel(CommentModel commentModel) {
        this.commentModel = commentModel;
    }
}
