/*
 * Carries a user's profile (IDs, names, phone number, bio, avatar URL and counts) plus four flags:
 * canSendMassage, owner, blocked and followed. It does not extend SugarRecord, so it is a plain
 * value holder and not a Sugar row. Eight of its fourteen fields have getters only, so nothing in
 * this class changes them after creation.
 */
package com.bridetia.db;

public class UserModel {

    private String userID;
    private String userNasimID;
    private String username;
    private String userDisplayName;
    private String phoneNumber;
    private String bio;
    private String avatarUrl;
    /**
     * Follower and following counts are Strings with setters. A new count is stored as replacement
     * text, not added to the old value.
     */
    private String followersCount;
    private String followingCount;
    private String postCount;
    private boolean canSendMassage;
    private boolean owner;
    private boolean blocked;
    private boolean followed;

    public String getUserID() {
        return userID;
    }

    public String getUserNasimID() {
        return userNasimID;
    }

    public String getUsername() {
        return username;
    }

    public String getUserDisplayName() {
        return userDisplayName;
    }

    public void setUserDisplayName(String userDisplayName) {
        this.userDisplayName = userDisplayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getBio() {
        return bio;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(String followersCount) {
        this.followersCount = followersCount;
    }

    public String getFollowingCount() {
        return followingCount;
    }

    public void setFollowingCount(String followingCount) {
        this.followingCount = followingCount;
    }

    public String getPostCount() {
        return postCount;
    }

    /**
     * This getter keeps the field's own name instead of an is- prefix.
     */
    public boolean canSendMassage() {
        return canSendMassage;
    }

    public boolean isOwner() {
        return owner;
    }

    public void setOwner(boolean owner) {
        this.owner = owner;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }
}
