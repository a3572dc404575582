/*
 * A name, a description and a count, all read-only; count is an int, so it defaults to 0.
 */
package com.elsaria.minerva.data.entity;

/**
 * 表态vo
 */
public class EmotionLikeItem {

    private String name;
    private String desc;
    private int count;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getCount() {
        return count;
    }
}
