package com.bridetia.model;

public class Chat {

    // the other user's id: read as getUserId() and getId()
    private String userId;
    // group chat id: read as getChatId() and getOwnerId()
    private String chatId;
    private String userName;
    private String avatarUrl;
    private String lastMessage;
    private String date;
    // unread count: also written by setStatus()
    private String unreadCount;
    private boolean blocked;
    private boolean group;

    public String getUserId() {
        return userId;
    }

    public String getId() {
        return userId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getOwnerId() {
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

    public void setStatus(String status) {
        this.unreadCount = status;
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
