/*
 * Holds eight read-only strings describing one poster: id, content type, title, description,
 * thumbnail, add time and the author's name and icon. There are no setters, so each field stays
 * null unless written by reflection.
 */
package com.elsaria.minerva.data.entity;

/**
 * 开屏海报vo
 */
public class PosterItem {

    private String id;
    /**
     * contentType is kept as a raw string; this class gives no meaning to its values.
     */
    private String contentType;
    private String title;
    private String description;
    private String thumb;
    private String addTime;
    private String authorName;
    private String authorIcon;

    public String getId() {
        return id;
    }

    public String getContentType() {
        return contentType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getThumb() {
        return thumb;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorIcon() {
        return authorIcon;
    }
}
