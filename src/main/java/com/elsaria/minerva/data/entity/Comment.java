/*
 * A comment as read back: text fields plus like and reply counts, all with getters. It is
 * Serializable, and every field is a String or an int, so the whole object serializes.
 */
package com.elsaria.minerva.data.entity;

import java.io.Serializable;

/**
 * 评论vo
 */
public class Comment implements Serializable {

    private String id;
    private String type;
    private String targetId;
    private String targetContent;
    private String targetClientUserName;
    private String userId;
    private String nickname;
    private String userIcon;
    private String content;
    private String date;
    private String status;
    /**
     * Primitive int, so an absent count is 0 rather than null.
     */
    private int likeCount;
    private int replyCount;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getTargetContent() {
        return targetContent;
    }

    public String getTargetClientUserName() {
        return targetClientUserName;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getContent() {
        return content;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public int getLikeCount() {
        return likeCount;
    }

    /**
     * The only setter in the class, so the like count is the one value that can change after the
     * object is filled, for example from 4 to 5 without rebuilding the comment.
     */
    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getReplyCount() {
        return replyCount;
    }
}
