/*
 * Read-only author summary: no constructor or setter assigns the four private fields, so outside
 * code finds them null unless they are set reflectively.
 */
package com.elsaria.minerva.data.entity;

/**
 * 新闻作者vo
 */
public class AuthorDetail {

    private String id;
    private String nickname;
    private String introduction;
    private String headUrl;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getHeadUrl() {
        return headUrl;
    }
}
