/*
 * Stores one conversation message. The id, conversation id, names and picture address have setters
 * only, so code outside this class can fill them in but can read back only user_id and message.
 */
package com.dalvavik.aptdlearninghub.model;

// One message in a conversation.
public class ConversationMessageModel {

    private String id;
    private String conversationID;
    /**
     * Readable through getUser_id, unlike the sender's name and picture fields, which have no
     * getters.
     */
    private String user_id;
    private String firstName;
    private String lastName;
    private String imageURL;
    /**
     * The message body, kept as given; null stays null until setMessage is called.
     */
    private String message;

    public void setId(String id) {
        this.id = id;
    }

    public void setConversationID(String conversationID) {
        this.conversationID = conversationID;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
