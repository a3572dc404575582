/*
 * Holds one entry of a headline list: id, position, title, description, full content, thumbnail,
 * source logo, publish time and favour count. Only favourNum can be changed, so the count can be
 * updated in place without rebuilding the item.
 */
package com.elsaria.minerva.data.entity;

/**
 * 要闻条目vo
 */
public class YwItem {

    private String id;
    /**
     * index is an int, so it reads 0 when absent.
     */
    private int index;
    private String title;
    private String description;
    private String content;
    private String thumb;
    private String sourceLogo;
    private String publishTime;
    private int favourNum;

    public String getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getThumb() {
        return thumb;
    }

    public String getSourceLogo() {
        return sourceLogo;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public int getFavourNum() {
        return favourNum;
    }

    public void setFavourNum(int favourNum) {
        this.favourNum = favourNum;
    }
}
