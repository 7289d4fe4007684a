/*
 * Wraps a list of PostModel; the same list object is returned on each call.
 */
package com.bridetia.model;

import com.bridetia.db.PostModel;

import java.util.List;

public class PostListResponse {

    private List<PostModel> posts;

    public List<PostModel> getPosts() {
        return posts;
    }
}
