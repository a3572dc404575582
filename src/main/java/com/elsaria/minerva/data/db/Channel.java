/*
 * Plain holder for one channel row: eight values, set together through the full constructor in the
 * order its parameters list them, or one at a time through the setters. The getters hand each
 * value back unchanged, and nothing here checks, trims or converts it.
 */
package com.elsaria.minerva.data.db;

/**
 * Entity mapped to table "CHANNEL".
 */
public class Channel {

    private String id;
    /**
     * Boxed, so an unset weight reads as null; unboxing it into an int then throws
     * NullPointerException.
     */
    private Integer weight;
    /**
     * Kept as text, not a boolean, so whatever string the source holds is stored as it is.
     */
    private String isPublish;
    private String type;
    private String description;
    private String code;
    private String icon;
    private String addTime;

    /**
     * The no-argument constructor leaves every field null until a setter fills it.
     */
    public Channel() {
    }

    public Channel(String id, Integer weight, String isPublish, String type, String description, String code, String icon, String addTime) {
        this.id = id;
        this.weight = weight;
        this.isPublish = isPublish;
        this.type = type;
        this.description = description;
        this.code = code;
        this.icon = icon;
        this.addTime = addTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getWeight() {
        return weight;
    }

    public void setWeight(Integer weight) {
        this.weight = weight;
    }

    public String getIsPublish() {
        return isPublish;
    }

    public void setIsPublish(String isPublish) {
        this.isPublish = isPublish;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

}
