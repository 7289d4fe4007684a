/*
 * Holds one comment: its id, the author's id, name and avatar URL, its date and text, and the name
 * and user id it replies to. Every field has a getter and a setter, and no value is checked.
 */
package com.bridetia.model;

public class Comment {

    /**
     * Reached through getCommentID and setCommentID rather than accessors named after the field.
     */
    private String id;
    private String userId;
    private String userName;
    private String avatarUrl;
    private String date;
    private String text;
    /**
     * Set separately from replyToUserId; nothing here keeps the two in step.
     */
    private String replyToName;
    private String replyToUserId;

    public String getCommentID() {
        return id;
    }

    public void setCommentID(String commentID) {
        this.id = commentID;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    public String getReplyToUserId() {
        return replyToUserId;
    }

    public void setReplyToUserId(String replyToUserId) {
        this.replyToUserId = replyToUserId;
    }
}
