/*
 * Carries an image URL and a link, both read-only and null until filled.
 */
package com.bridetia.model;

public class AdResponse {

    private String imageUrl;
    private String link;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLink() {
        return link;
    }
}
