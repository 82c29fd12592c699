/*
 * Stand-in for the LikeButton library's listener (com.github.jd-alexander:LikeButton), which no
 * registry here serves. Only the members that the app calls.
 */
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
