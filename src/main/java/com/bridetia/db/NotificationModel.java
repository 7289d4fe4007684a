/*
 * Persists one notification as a Sugar ORM row. The notificationType, the post and user it
 * concerns, the user's display name and avatar, a date and any comment text are all plain String
 * columns set and read through accessors, so nothing here parses or checks a value.
 */
package com.bridetia.db;

import com.orm.SugarRecord;

public class NotificationModel extends SugarRecord {

    private String notificationType;
    private String postID;
    private String userID;
    private String userDisplayName;
    private String userAvatar;
    /**
     * The date is kept as text exactly as set; nothing here parses or orders it.
     */
    private String date;
    private String commentText;

    /**
     * Sugar needs this constructor to build instances when loading rows.
     */
    public NotificationModel() {
    }

    public String getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }

    public String getPostID() {
        return postID;
    }

    public void setPostID(String postID) {
        this.postID = postID;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }
}
