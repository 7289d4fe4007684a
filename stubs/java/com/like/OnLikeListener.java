// Stand-in for OnLikeListener (com.github.jd-alexander:LikeButton 0.2.x), which no registry here serves: only what the app calls.
package com.like;

/** Told when the user taps a {@link LikeButton}; not called by {@link LikeButton#setLiked(boolean)}. */
public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
