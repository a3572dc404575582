/*
 * Holds one private message as five strings: id, direction, author name, content and add time.
 * Every field except id can be read and written; id has only a setter.
 */
package com.elsaria.minerva.data.entity;

/**
 * 私信vo
 */
public class WhisperItem {

    private String id;
    /**
     * direction is a plain string that is not checked here; any value is stored as given.
     */
    private String direction;
    private String authorName;
    private String content;
    private String addTime;

    public void setId(String id) {
        this.id = id;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }
}
