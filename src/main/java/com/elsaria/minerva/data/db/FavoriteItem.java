/*
 * Plain holder for one favourite row: ten values, set through the full constructor or one setter
 * each, and read back unchanged by the matching getter. Nothing here validates, trims or converts
 * them, so any null, empty or duplicate id given to it is kept.
 */
package com.elsaria.minerva.data.db;

/**
 * Entity mapped to table "FAVORITE_ITEM".
 */
public class FavoriteItem {

    private String id;
    private String type;
    private String thumb;
    private String title;
    private String digest;
    /**
     * Boxed Long, so a missing value is null rather than 0; code that unboxes it to long must
     * check for null first or it throws NullPointerException.
     */
    private Long pTime;
    /**
     * Boxed like pTime: an absent count reads as null, not 0.
     */
    private Integer cCount;
    /**
     * Text, unlike pTime, so this time is kept only in whatever string form it was given.
     */
    private String addTime;
    private String shareUrl;
    private String tag;

    public FavoriteItem() {
    }

    /**
     * Parameters follow the field order, so swapping two String arguments still compiles but
     * stores each value in the wrong field.
     */
    public FavoriteItem(String id, String type, String thumb, String title, String digest, Long pTime, Integer cCount, String addTime, String shareUrl, String tag) {
        this.id = id;
        this.type = type;
        this.thumb = thumb;
        this.title = title;
        this.digest = digest;
        this.pTime = pTime;
        this.cCount = cCount;
        this.addTime = addTime;
        this.shareUrl = shareUrl;
        this.tag = tag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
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

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public Long getPTime() {
        return pTime;
    }

    public void setPTime(Long pTime) {
        this.pTime = pTime;
    }

    public Integer getCCount() {
        return cCount;
    }

    public void setCCount(Integer cCount) {
        this.cCount = cCount;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
