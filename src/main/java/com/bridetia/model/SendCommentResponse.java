/*
 * Holds a success flag and a comment id, which getCommentID returns.
 */
package com.bridetia.model;

public class SendCommentResponse {

    private boolean success;
    private String commentId;

    public boolean isSuccess() {
        return success;
    }

    public String getCommentID() {
        return commentId;
    }
}
