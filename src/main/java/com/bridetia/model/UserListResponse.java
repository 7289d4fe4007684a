/*
 * Wraps a list of UserModel; the getter returns the stored list, not a copy.
 */
package com.bridetia.model;

import com.bridetia.db.UserModel;

import java.util.List;

public class UserListResponse {

    private List<UserModel> users;

    public List<UserModel> getUsers() {
        return users;
    }
}
