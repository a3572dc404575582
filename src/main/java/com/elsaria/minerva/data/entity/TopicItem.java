/*
 * Describes one topic: its id, title, introduction, banner, show and jump types, add time, read
 * count and the news items it groups. It is Serializable, so it can go into an Intent or be
 * written as bytes. That succeeds only if the list and its items are serializable at runtime.
 */
package com.elsaria.minerva.data.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 专题vo
 */
public class TopicItem implements Serializable {

    private String id;
    private String title;
    private String introduce;
    private String banner;
    private String showType;
    /**
     * jumpType has a getter but no setter.
     */
    private String jumpType;
    private String addTime;
    /**
     * readCount has no setter and reads 0 unless written by reflection.
     */
    private int readCount;
    private List<NewsItem> newsList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getJumpType() {
        return jumpType;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public int getReadCount() {
        return readCount;
    }

    public List<NewsItem> getNewsList() {
        return newsList;
    }

    /**
     * The caller's list is kept itself, not copied, and getNewsList returns that same list.
     */
    public void setNewsList(List<NewsItem> newsList) {
        this.newsList = newsList;
    }
}
