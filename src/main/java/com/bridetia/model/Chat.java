/*
 * Holds one chat-list entry: the other user or group, its ids, name and avatar URL, the last
 * message, date, unread count and the blocked and group flags. Only the last message, unread count
 * and blocked flag have setters, so the other fields can't change through this class.
 */
package com.bridetia.model;

public class Chat {

    private String userId;
    private String chatId;
    private String userName;
    private String avatarUrl;
    private String lastMessage;
    private String date;
    /**
     * Kept as text, so adding to or comparing counts needs parsing first.
     */
    private String unreadCount;
    private boolean blocked;
    private boolean group;

    public String getUserId() {
        return userId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getDate() {
        return date;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isGroup() {
        return group;
    }
}
