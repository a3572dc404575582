/*
 * Holds one entry of a 24-hour news list as plain values: ids, title, description, images, source
 * logo, add time and two counters. Only the news id, title, description, thumbnail and favour
 * count have setters; any other field can be written only by reflection.
 */
package com.elsaria.minerva.data.entity;

import java.util.List;

/**
 * 24小时快讯vo
 */
public class Item24 {

    private String id;
    private String newsId;
    private String topicId;
    private String title;
    private String description;
    private String thumb;
    /**
     * getIconList hands out this list itself, not a copy, so a caller's edits to it change the
     * item; it is null unless filled.
     */
    private List<String> iconList;
    private String sourceLogo;
    private String addTime;
    /**
     * Both counters read 0 when absent, while the String fields read null.
     */
    private int favourNum;
    private int commentCount;

    public String getId() {
        return id;
    }

    public String getNewsId() {
        return newsId;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getTopicId() {
        return topicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public List<String> getIconList() {
        return iconList;
    }

    public String getSourceLogo() {
        return sourceLogo;
    }

    public String getAddTime() {
        return addTime;
    }

    public int getFavourNum() {
        return favourNum;
    }

    public void setFavourNum(int favourNum) {
        this.favourNum = favourNum;
    }

    public int getCommentCount() {
        return commentCount;
    }
}
