/*
 * Holds a course: its id, display name, the sales area it belongs to and its sort order.
 */
package com.ixvonor.data;

/** The entity CourseDao reads and writes: a course of a sales area, which orders the basket's lines. */
public class Course {

    /**
     * May be null; salesAreaId, a primitive long, cannot be and defaults to 0.
     */
    private Long id;
    private int sortOrder;
    private String displayName;
    private long salesAreaId;

    private transient DaoSession daoSession;

    public Course() {
    }

    /**
     * Sets every stored field at once, as a DAO does when it reads a row.
     */
    public Course(Long id, int sortOrder, String displayName, long salesAreaId) {
        this.id = id;
        this.sortOrder = sortOrder;
        this.displayName = displayName;
        this.salesAreaId = salesAreaId;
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

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public long getSalesAreaId() {
        return salesAreaId;
    }

    public void setSalesAreaId(long salesAreaId) {
        this.salesAreaId = salesAreaId;
    }
}
