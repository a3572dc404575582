/*
 * Four read-only strings; implementing Serializable lets an instance go through Java
 * serialization, and every field is a String, which serializes too.
 */
package com.elsaria.minerva.data.entity;

import java.io.Serializable;

/**
 * 分类vo
 */
public class Category implements Serializable {

    private String code;
    private String name;
    private String thumb;
    private String banner;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public String getBanner() {
        return banner;
    }
}
