/*
 * Carries the full view of one news article as read-only values: text, category and tag, banner
 * and source logo, comment and like counts, emotion reactions, authors, related news, images and a
 * map location. No field has a setter. Each list getter returns the held list itself, so a
 * caller's edits to a returned list change this object.
 */
package com.elsaria.minerva.data.entity;

import java.util.List;

/**
 * 新闻详情vo
 */
public class NewsDetail {

    private String id;
    private String title;
    private String description;
    private String content;
    private String category;
    private String tag;
    private String banner;
    private String sourceLogo;
    private String addTime;
    /**
     * commentCount and likeCount are ints and read 0 when absent, while commentStatus is a String
     * that reads null when absent.
     */
    private int commentCount;
    private String commentStatus;
    private int likeCount;
    private List<EmotionLikeItem> emotions;
    private List<AuthorDetail> authorList;
    /**
     * Related articles reuse NewsItem, so they carry the same fields as entries in a news list.
     */
    private List<NewsItem> relativeNews;
    private List<Img> newsImagesList;
    private String mapUrl;
    /**
     * The map coordinates are kept as strings, so a caller must parse them before using them as
     * numbers, and either may be null.
     */
    private String locationX;
    private String locationY;

    public String getId() {
        return id;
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

    public String getCategory() {
        return category;
    }

    public String getTag() {
        return tag;
    }

    public String getBanner() {
        return banner;
    }

    public String getSourceLogo() {
        return sourceLogo;
    }

    public String getAddTime() {
        return addTime;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getCommentStatus() {
        return commentStatus;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public List<EmotionLikeItem> getEmotions() {
        return emotions;
    }

    public List<AuthorDetail> getAuthorList() {
        return authorList;
    }

    public List<NewsItem> getRelativeNews() {
        return relativeNews;
    }

    public List<Img> getNewsImagesList() {
        return newsImagesList;
    }

    public String getMapUrl() {
        return mapUrl;
    }

    public String getLocationX() {
        return locationX;
    }

    public String getLocationY() {
        return locationY;
    }
}
