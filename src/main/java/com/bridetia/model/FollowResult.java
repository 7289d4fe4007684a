/*
 * Holds one status string, read-only here and null until filled from outside.
 */
package com.bridetia.model;

public class FollowResult {

    private String status;

    public String getStatus() {
        return status;
    }
}
