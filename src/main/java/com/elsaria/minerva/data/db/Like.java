/*
 * One like as UserLikeManager saves it: the liked id, a type string such as "news" or "emotion",
 * and the time from System.currentTimeMillis(), in milliseconds.
 */
package com.elsaria.minerva.data.db;

/**
 * Entity mapped to table "LIKE".
 */
public class Like {

    private String id;
    private String type;
    /**
     * Boxed, so a row without a time reads as null.
     */
    private Long time;

    public Like() {
    }

    public Like(String id, String type, Long time) {
        this.id = id;
        this.type = type;
        this.time = time;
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

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

}
