/*
 * One received push message as JPushReceiver fills it: id, title and digest come straight from the
 * JPush intent, type, contentId and icon from the sender's JSON extra, and date is the arrival
 * time already formatted as text, not a number.
 */
package com.elsaria.minerva.data.db;

/**
 * Entity mapped to table "PUSH_MESSAGE".
 */
public class PushMessage {

    /**
     * Stored as the PUSH_MESSAGE primary key, whose column is NOT NULL, so it must be set before
     * the message is saved.
     */
    private String id;
    /**
     * Stays null when the extra has no type; any value other than "msg.type.author.reply" counts
     * toward the system unread messages.
     */
    private String type;
    private String contentId;
    private String title;
    private String digest;
    private String icon;
    private String date;

    public PushMessage() {
    }

    public PushMessage(String id, String type, String contentId, String title, String digest, String icon, String date) {
        this.id = id;
        this.type = type;
        this.contentId = contentId;
        this.title = title;
        this.digest = digest;
        this.icon = icon;
        this.date = date;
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

    public String getContentId() {
        return contentId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

}
