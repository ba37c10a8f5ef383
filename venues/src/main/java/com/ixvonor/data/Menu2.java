/*
 * Represents one menu of a sales area and lazily loads its display groups through the DAO session
 * greenDAO attaches. getDisplayGroups reads the groups once and caches them in a transient list.
 * reset clears that cache so the next call reads again, and loadDisplayGroups forces a read at
 * once. getDisplayGroup searches the cached list by the served group number.
 */
package com.ixvonor.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The entity MenuDao reads and writes: one menu of a sales area; id is its text key, menuId the served number. */
public class Menu2 {

    private String id;
    private Long menuId;
    /**
     * Boxed, so a missing value stays null, and isAvailable treats null as not orderable.
     */
    private Boolean canOrder;
    private Integer sortOrder;
    private Date created;
    private Date updated;
    private String name;
    private String description;
    private String image;
    /**
     * Primitive, so unlike the boxed fields it is never null.
     */
    private long salesAreaId;

    private transient DaoSession daoSession;
    private transient List<MenuDisplayGroup> displayGroups;
    /** The venue the menu was listed for (Venue.getMenus); it is not stored. */
    private transient long venueId;

    public Menu2() {
    }

    public Menu2(String id, Long menuId, Boolean canOrder, Integer sortOrder, Date created, Date updated, String name, String description, String image, long salesAreaId) {
        this.id = id;
        this.menuId = menuId;
        this.canOrder = canOrder;
        this.sortOrder = sortOrder;
        this.created = created;
        this.updated = updated;
        this.name = name;
        this.description = description;
        this.image = image;
        this.salesAreaId = salesAreaId;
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

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    public Boolean getCanOrder() {
        return canOrder;
    }

    public void setCanOrder(Boolean canOrder) {
        this.canOrder = canOrder;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public Date getUpdated() {
        return updated;
    }

    public void setUpdated(Date updated) {
        this.updated = updated;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getSalesAreaId() {
        return salesAreaId;
    }

    public void setSalesAreaId(long salesAreaId) {
        this.salesAreaId = salesAreaId;
    }

    public long getVenueId() {
        return venueId;
    }

    public void setVenueId(long venueId) {
        this.venueId = venueId;
    }

    /** Whether the menu can be ordered from now. */
    public boolean isAvailable() {
        // Null counts as false, so a menu whose canOrder was never set is not orderable.
        return canOrder != null && canOrder;
    }

    /** Reads the menu's display groups from the database, in their sort order. */
    public void loadDisplayGroups() {
        // Call only on a menu attached to a session: this reads daoSession without the null check
        // that getDisplayGroups makes. The query is keyed by the text id, not by menuId.
        displayGroups = daoSession.getMenuDisplayGroupDao().listForMenu(id);
    }

    public List<MenuDisplayGroup> getDisplayGroups() {
        if (displayGroups == null) {
            // A detached menu gets an empty list, and that list is cached. Its groups stay empty
            // until reset is called, even after a session is set.
            displayGroups = daoSession == null ? new ArrayList<MenuDisplayGroup>() : daoSession.getMenuDisplayGroupDao().listForMenu(id);
        }
        return displayGroups;
    }

    /** The display group with the served id, or null. */
    public MenuDisplayGroup getDisplayGroup(long displayGroupId) {
        // Goes through getDisplayGroups, so the first lookup loads the groups. With groups
        // numbered 3, 7 and 7, asking for 7 gives the first 7 and asking for 5 gives null.
        for (MenuDisplayGroup group : getDisplayGroups()) {
            if (group.getDisplayGroupId() == displayGroupId) {
                return group;
            }
        }
        return null;
    }

    /** Drops the loaded groups, so they are read again. */
    public void reset() {
        // Needed after the groups change in the database, since the cached list is otherwise kept
        // for the object's whole life.
        displayGroups = null;
    }
}
