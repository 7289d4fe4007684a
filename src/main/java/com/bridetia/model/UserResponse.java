/*
 * Wraps one UserModel; getUser returns null if nothing filled it.
 */
package com.bridetia.model;

import com.bridetia.db.UserModel;

public class UserResponse {

    private UserModel user;

    public UserModel getUser() {
        return user;
    }
}
