/*
 * Represents one tab of a menu and lazily loads its items through the session greenDAO attaches.
 * The items are cached in a transient list after the first getItems call. displayGroupId is the
 * served number that Menu2.getDisplayGroup compares against.
 */
package com.ixvonor.data;

import java.util.List;

/** The entity MenuDisplayGroupDao reads and writes: a tab of a menu, with its items. */
public class MenuDisplayGroup {

    private String id;
    /**
     * Primitive long, compared with == in Menu2.getDisplayGroup.
     */
    private long displayGroupId;
    private Integer sortOrder;
    private String name;
    private String menuUid;

    private transient DaoSession daoSession;
    private transient List<MenuDisplayGroupItem> items;

    public MenuDisplayGroup() {
    }

    public MenuDisplayGroup(String id, long displayGroupId, Integer sortOrder, String name, String menuUid) {
        this.id = id;
        this.displayGroupId = displayGroupId;
        this.sortOrder = sortOrder;
        this.name = name;
        this.menuUid = menuUid;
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

    public long getDisplayGroupId() {
        return displayGroupId;
    }

    public void setDisplayGroupId(long displayGroupId) {
        this.displayGroupId = displayGroupId;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMenuUid() {
        return menuUid;
    }

    public void setMenuUid(String menuUid) {
        this.menuUid = menuUid;
    }

    /** The tab's title: the group's name. */
    public String getTitle() {
        return name;
    }

    /** Reads the group's items from the database, in their sort order. */
    public void loadItems() {
        // Requires an attached session, since daoSession is read without a null check. The items
        // are looked up by the group's text id, not by displayGroupId.
        items = daoSession.getMenuDisplayGroupItemDao().listForMenuDisplayGroup(id);
    }

    public List<MenuDisplayGroupItem> getItems() {
        // Loads only on the first call. There is no reset here, so later changes appear only after
        // an explicit loadItems call.
        if (items == null) {
            loadItems();
        }
        return items;
    }
}
