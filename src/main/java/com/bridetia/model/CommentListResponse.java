/*
 * Wraps the comment list; the getter returns the stored list itself, not a copy.
 */
package com.bridetia.model;

import java.util.List;

public class CommentListResponse {

    private List<Comment> comments;

    public List<Comment> getComments() {
        return comments;
    }
}
