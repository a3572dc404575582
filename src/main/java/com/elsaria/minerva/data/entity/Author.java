/*
 * Holds an author's profile as five strings: id, nickname, introduction, and the head and
 * background image URLs. Each field starts null and changes only through its setter, and the
 * getters return the stored value as it is.
 */
package com.elsaria.minerva.data.entity;

/**
 * 作者信息vo
 */
public class Author {

    private String id;
    private String nickname;
    private String introduction;
    private String headUrl;
    private String backgroundUrl;

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public void setBackgroundUrl(String backgroundUrl) {
        this.backgroundUrl = backgroundUrl;
    }
}
