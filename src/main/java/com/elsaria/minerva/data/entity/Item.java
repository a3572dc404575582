/*
 * One list entry; the CONTENT_ constants give eight content type strings, for example
 * CONTENT_GALLERY_NEWS is "newsImages". Only id, showType, title, thumb and date have setters, so
 * every other field keeps whatever value the object was filled with.
 */
package com.elsaria.minerva.data.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 列表条目vo
 */
public class Item implements Serializable {

    public static final String CONTENT_NEWS = "news";
    public static final String CONTENT_TOPIC = "topic";
    public static final String CONTENT_GALLERY_NEWS = "newsImages";
    public static final String CONTENT_GIF = "gif";
    public static final String CONTENT_VIDEO = "video";
    public static final String CONTENT_LIVE = "live";
    public static final String CONTENT_ADVERTISEMENT = "ad";
    public static final String CONTENT_ACTIVITY = "activity";

    private String id;
    private String publishId;
    private String contentType;
    private String showType;
    private String title;
    private String digest;
    private String thumb;
    private String url;
    private String category;
    private String date;
    /**
     * Primitive int, so an absent count reads as 0.
     */
    private int readCount;
    /**
     * Java serialization of an Item also writes this list, so it fails with
     * NotSerializableException unless the list and every NewsItem in it are serializable; the list
     * is null when never filled.
     */
    private List<NewsItem> topicNews;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPublishId() {
        return publishId;
    }

    public String getContentType() {
        return contentType;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDigest() {
        return digest;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getReadCount() {
        return readCount;
    }

    public List<NewsItem> getTopicNews() {
        return topicNews;
    }
}
