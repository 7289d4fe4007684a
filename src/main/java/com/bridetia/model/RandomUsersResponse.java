/*
 * Wraps a list of FollowUser, whose follow and block flags can be changed in place.
 */
package com.bridetia.model;

import java.util.List;

public class RandomUsersResponse {

    private List<FollowUser> users;

    public List<FollowUser> getUsers() {
        return users;
    }
}
