/*
 * Extends Item with the text, source and author fields of one news entry. The tag, add time and
 * share link have getters only. The description, source logo and author name and icon can be read
 * and written. The source name and author id have setters only, so nothing in this class reads
 * them back.
 */
package com.elsaria.minerva.data.entity;

/**
 * 新闻条目vo
 */
public class NewsItem extends Item {

    private String description;
    private String addTime;
    private String tag;
    /**
     * shareUrl has no setter, so callers can read it but not change it.
     */
    private String shareUrl;
    private String sourceName;
    private String sourceLogo;
    private String authorId;
    private String authorName;
    private String authorIcon;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getTag() {
        return tag;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getSourceLogo() {
        return sourceLogo;
    }

    public void setSourceLogo(String sourceLogo) {
        this.sourceLogo = sourceLogo;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }

    public void setAuthorIcon(String authorIcon) {
        this.authorIcon = authorIcon;
    }
}
