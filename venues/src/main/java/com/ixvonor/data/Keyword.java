/*
 * Holds one keyword with a Long key and its name, as MenuProduct.getKeywords returns them for a
 * menu row.
 */
package com.ixvonor.data;

/** The entity KeywordDao reads and writes: a search word of products. */
public class Keyword {

    /**
     * The id that a join row's keywordId points to.
     */
    private Long id;
    private String name;

    private transient DaoSession daoSession;

    public Keyword() {
    }

    public Keyword(Long id, String name) {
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
