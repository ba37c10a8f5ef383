/*
 * Holds one promotion row: a page url with its title and type, icons for the normal and selected
 * state, an index, a visibility flag, a login flag and the id of the rear menu it belongs to.
 * RearMenu.getPromotions gathers the promotions whose rearMenuId equals its own id. Values arrive
 * through the full constructor or the setters, and isShownInMenu answers from the same flag as
 * getIsVisible.
 */
package com.ixvonor.data;

/** The entity RearMenuItemDao reads and writes. */
public class Promotion {

    private Long id;
    private int index;
    private String url;
    private String title;
    private String type;
    private boolean isVisible;
    private boolean requireLogin;
    private String icon;
    private String iconSelected;
    /**
     * Links the promotion to a rear menu; RearMenu passes its own id to findByRearMenuId to
     * collect them.
     */
    private long rearMenuId;

    /**
     * Transient, so Java serialization leaves the session out; it is set only through
     * __setDaoSession.
     */
    private transient DaoSession daoSession;

    public Promotion() {
    }

    public Promotion(Long id, int index, String url, String title, String type, boolean isVisible, boolean requireLogin, String icon, String iconSelected, long rearMenuId) {
        this.id = id;
        this.index = index;
        this.url = url;
        this.title = title;
        this.type = type;
        this.isVisible = isVisible;
        this.requireLogin = requireLogin;
        this.icon = icon;
        this.iconSelected = iconSelected;
        this.rearMenuId = rearMenuId;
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

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean getRequireLogin() {
        return requireLogin;
    }

    public void setRequireLogin(boolean requireLogin) {
        this.requireLogin = requireLogin;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconSelected() {
        return iconSelected;
    }

    public void setIconSelected(String iconSelected) {
        this.iconSelected = iconSelected;
    }

    public long getRearMenuId() {
        return rearMenuId;
    }

    public void setRearMenuId(long rearMenuId) {
        this.rearMenuId = rearMenuId;
    }

    /**
     * Returns the isVisible flag unchanged, so this and getIsVisible always agree.
     */
    public boolean isShownInMenu() {
        return isVisible;
    }
}
