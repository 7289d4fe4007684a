/*
 * A user row with follow and block flags. Only these two flags can change once the object exists,
 * and blocked has no getter here, so it is written but never read back in this class.
 */
package com.bridetia.model;

public class FollowUser {

    private String userId;
    private String userName;
    private String avatarUrl;
    private String followedBy;
    private boolean followed;
    private boolean blocked;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFollowedBy() {
        return followedBy;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
