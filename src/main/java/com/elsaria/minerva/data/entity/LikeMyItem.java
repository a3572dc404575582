/*
 * Holds four read-only strings for one entry in a list of likes: the liker's nickname and icon,
 * the content and the date.
 */
package com.elsaria.minerva.data.entity;

/**
 * 赞我的vo
 */
public class LikeMyItem {

    private String nickname;
    private String userIcon;
    private String content;
    private String date;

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
}
