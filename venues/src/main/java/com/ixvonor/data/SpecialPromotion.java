/*
 * Holds one special promotion: its id, the page url and title, the text and background colours as
 * strings, and an image url. Its only constructor takes every field, and the setters replace them
 * one at a time.
 */
package com.ixvonor.data;

/** A special promotion of the app, as the venues API lists it: its page, title, colours and image. */
public class SpecialPromotion {

    private Long id;
    /**
     * Kept as the string it is given; nothing here parses it into a colour.
     */
    private String textColor;
    private String backgroundColor;
    private String title;
    private String url;
    private String imageURL;

    /**
     * Transient, so Java serialization leaves it out; __setDaoSession is the only place it is set.
     */
    private transient DaoSession daoSession;

    public SpecialPromotion(Long id, String textColor, String backgroundColor, String title, String url, String imageURL) {
        this.id = id;
        this.textColor = textColor;
        this.backgroundColor = backgroundColor;
        this.title = title;
        this.url = url;
        this.imageURL = imageURL;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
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

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }
}
