/*
 * Stores one chat notification as a Sugar ORM row: the massage text plus the sender's ID, display
 * name and avatar. Each is a String column that is read and written through plain accessors, with
 * no checks.
 */
package com.bridetia.db;

import com.orm.SugarRecord;

public class ChatNotificationModel extends SugarRecord {

    private String massage;
    private String userDisplayName;
    private String userAvatar;
    private String userID;

    /**
     * Sugar builds rows read from its table through this no-argument constructor, so it must stay.
     */
    public ChatNotificationModel() {
    }

    public String getMassage() {
        return massage;
    }

    public void setMassage(String massage) {
        this.massage = massage;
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

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
