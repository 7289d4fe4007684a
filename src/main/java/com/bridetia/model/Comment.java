package com.bridetia.model;

public class Comment {

    private String id;
    private String userId;
    private String userName;
    private String avatarUrl;
    private String date;
    private String text;
    private String replyToName;
    // PostDetailFragment passes the replied-to user's id to setReplyCommentID()
    private String replyToUserId;

    public String getId() {
        return id;
    }

    public String getCommentID() {
        return id;
    }

    public void setCommentID(String commentID) {
        this.id = commentID;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserID() {
        return userId;
    }

    public void setUserID(String userID) {
        this.userId = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setDisplayName(String displayName) {
        this.userName = displayName;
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

    public void setReplyName(String replyName) {
        this.replyToName = replyName;
    }

    public String getReplyToUserId() {
        return replyToUserId;
    }

    public void setReplyCommentID(String replyCommentID) {
        this.replyToUserId = replyCommentID;
    }
}
