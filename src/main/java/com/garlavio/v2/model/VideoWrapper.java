/*
 * Mutable bean for one video: id, title, url, about text and category, all strings defaulting to
 * null. SingleInstance keeps a List of these as currentVideoList, and being Serializable an
 * instance can also travel in an Intent extra.
 */
package com.garlavio.v2.model;

import java.io.Serializable;

public class VideoWrapper implements Serializable {
    private static final long serialVersionUID = 52734819051L;

    /**
     * The id is kept as a String, not a number.
     */
    private String id;
    private String title;
    private String url;
    private String about;
    private String category;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }
}
