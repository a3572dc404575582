/*
 * Plain value object holding an image's description and full URL.
 */
package com.elsaria.minerva.data.entity;

/**
 * 图片对象vo
 */
public class Img {

    public String description;

    /**
     * 图片的完整URL路径
     */
    public String fullImgUrl;
}
