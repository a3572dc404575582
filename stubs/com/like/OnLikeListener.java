package com.like;

/**
 * Stand-in for the LikeButton library's OnLikeListener (no registry serves it): told when a click
 * turns a LikeButton liked or unliked.
 */
public interface OnLikeListener {

    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}
