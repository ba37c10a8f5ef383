/*
 * Represents one row of a menu display group: a product, a link or plain text, told apart by the
 * itemType string. For a product row, getProduct follows displayRecordId into the product join
 * table and takes the first join's product uid. It fetches that product from the app's menu
 * service and wraps it with this item in a MenuProduct, so later keyword lookups use the same
 * display record. The link and image fields are plain values carried as read from the row.
 */
package com.ixvonor.data;

import java.util.List;

/** The entity MenuDisplayGroupItemDao reads and writes: a row of a display group, a product (through its display record), a link or a text. */
public class MenuDisplayGroupItem {

    private String id;
    private long itemId;
    private Integer sortOrder;
    private Long menuId;
    private String itemType;
    private String text;
    private Integer imageHeight;
    private Integer imageWidth;
    private String imageUrl;
    private String url;
    /**
     * Boxed like linkGroup and linkItem, so each may be null.
     */
    private Long linkMenu;
    private Long linkGroup;
    private Long linkItem;
    private String link;
    private String linkType;
    private int defaultPortionId;
    private String menuDisplayGroupUid;
    /**
     * Null for a row that shows no product, in which case getProduct returns null at once.
     */
    private Long displayRecordId;

    private transient DaoSession daoSession;

    public MenuDisplayGroupItem() {
    }

    public MenuDisplayGroupItem(String id, long itemId, Integer sortOrder, Long menuId, String itemType, String text, Integer imageHeight, Integer imageWidth, String imageUrl, String url, Long linkMenu, Long linkGroup, Long linkItem, String link, String linkType, int defaultPortionId, String menuDisplayGroupUid, Long displayRecordId) {
        this.id = id;
        this.itemId = itemId;
        this.sortOrder = sortOrder;
        this.menuId = menuId;
        this.itemType = itemType;
        this.text = text;
        this.imageHeight = imageHeight;
        this.imageWidth = imageWidth;
        this.imageUrl = imageUrl;
        this.url = url;
        this.linkMenu = linkMenu;
        this.linkGroup = linkGroup;
        this.linkItem = linkItem;
        this.link = link;
        this.linkType = linkType;
        this.defaultPortionId = defaultPortionId;
        this.menuDisplayGroupUid = menuDisplayGroupUid;
        this.displayRecordId = displayRecordId;
    }

    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(Integer imageHeight) {
        this.imageHeight = imageHeight;
    }

    public Integer getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(Integer imageWidth) {
        this.imageWidth = imageWidth;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getLinkMenu() {
        return linkMenu;
    }

    public void setLinkMenu(Long linkMenu) {
        this.linkMenu = linkMenu;
    }

    public Long getLinkGroup() {
        return linkGroup;
    }

    public void setLinkGroup(Long linkGroup) {
        this.linkGroup = linkGroup;
    }

    public Long getLinkItem() {
        return linkItem;
    }

    public void setLinkItem(Long linkItem) {
        this.linkItem = linkItem;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLinkType() {
        return linkType;
    }

    public void setLinkType(String linkType) {
        this.linkType = linkType;
    }

    public int getDefaultPortionId() {
        return defaultPortionId;
    }

    public void setDefaultPortionId(int defaultPortionId) {
        this.defaultPortionId = defaultPortionId;
    }

    public String getMenuDisplayGroupUid() {
        return menuDisplayGroupUid;
    }

    public void setMenuDisplayGroupUid(String menuDisplayGroupUid) {
        this.menuDisplayGroupUid = menuDisplayGroupUid;
    }

    public Long getDisplayRecordId() {
        return displayRecordId;
    }

    public void setDisplayRecordId(Long displayRecordId) {
        this.displayRecordId = displayRecordId;
    }

    public boolean isProduct() {
        // Case-insensitive, so "Product" and "PRODUCT" both match. A null itemType makes both this
        // and isLink false, since equalsIgnoreCase(null) returns false.
        return "product".equalsIgnoreCase(itemType);
    }

    public boolean isLink() {
        return "link".equalsIgnoreCase(itemType);
    }

    /** The product shown, through the display record's join to it; null when the item shows none or its menu is not loaded. */
    public MenuProduct getProduct() {
        // Both guards run before any query: without a record id there is nothing to join, and
        // without a session no DAO can be reached.
        if (displayRecordId == null || daoSession == null) {
            return null;
        }
        // Runs a fresh query on each call and keeps nothing, so a caller in a loop pays one query
        // per call.
        List<JoinProductToDisplayRecord> joins = daoSession.getJoinProductToDisplayRecordDao().queryBuilder()
                .where(JoinProductToDisplayRecordDao.Properties.DisplayRecordId.eq(displayRecordId)).list();
        // A record with no product join row yields null.
        if (joins.isEmpty()) {
            return null;
        }
        // Only the first join is used when several match. The product comes from the menu service
        // rather than this database and may be absent, which also gives null.
        AztecProduct product = unnamed.AppDataManager.getInstance().getMenuService().getProduct(joins.get(0).getProductUId());
        // Keeps this item and the session so the MenuProduct's getKeywords can use this row's
        // displayRecordId.
        return product == null ? null : new MenuProduct(this, product, daoSession);
    }
}
