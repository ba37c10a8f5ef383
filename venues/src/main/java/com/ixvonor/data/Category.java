/*
 * Holds a category row's id and name, which CategoryDao binds to and reads from the table.
 */
package com.ixvonor.data;

/** The entity CategoryDao reads and writes. */
public class Category {

    /**
     * Null before the first insert; CategoryDao sets it from the new row id afterwards.
     */
    private Long id;
    private String name;

    private transient DaoSession daoSession;

    public Category() {
    }

    public Category(Long id, String name) {
        this.id = id;
        this.name = name;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
