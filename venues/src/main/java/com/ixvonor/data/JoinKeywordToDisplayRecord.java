/*
 * Pairs a keyword id with a display record id under its own Long key, so one display record can be
 * linked to many keywords. Apart from the session reference greenDAO attaches, it only carries
 * field values.
 */
package com.ixvonor.data;

/** The entity JoinKeywordToDisplayRecordDao reads and writes: a keyword of a display record. */
public class JoinKeywordToDisplayRecord {

    private Long id;
    /**
     * Refers to a Keyword's id and may be null, since it is boxed.
     */
    private Long keywordId;
    /**
     * Matches the displayRecordId a MenuDisplayGroupItem carries, which is what
     * MenuProduct.getKeywords passes on.
     */
    private Long displayRecordId;

    private transient DaoSession daoSession;

    public JoinKeywordToDisplayRecord() {
    }

    public JoinKeywordToDisplayRecord(Long id, Long keywordId, Long displayRecordId) {
        this.id = id;
        this.keywordId = keywordId;
        this.displayRecordId = displayRecordId;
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

    public Long getKeywordId() {
        return keywordId;
    }

    public void setKeywordId(Long keywordId) {
        this.keywordId = keywordId;
    }

    public Long getDisplayRecordId() {
        return displayRecordId;
    }

    public void setDisplayRecordId(Long displayRecordId) {
        this.displayRecordId = displayRecordId;
    }
}
