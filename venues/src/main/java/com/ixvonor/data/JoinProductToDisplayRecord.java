/*
 * Links a display record to a product through the product's text uid, under its own String key.
 * MenuDisplayGroupItem.getProduct queries these rows by displayRecordId, takes the first match and
 * looks its uid up in the menu service.
 */
package com.ixvonor.data;

/** The entity JoinProductToDisplayRecordDao reads and writes: which product a display record shows. */
public class JoinProductToDisplayRecord {

    private String id;
    /**
     * Passed unchanged to the menu service's getProduct to find the product.
     */
    private String productUId;
    /**
     * When several rows share this id, getProduct uses only the first one the query returns.
     */
    private Long displayRecordId;

    private transient DaoSession daoSession;

    public JoinProductToDisplayRecord() {
    }

    public JoinProductToDisplayRecord(String id, String productUId, Long displayRecordId) {
        this.id = id;
        this.productUId = productUId;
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

    public String getProductUId() {
        return productUId;
    }

    public void setProductUId(String productUId) {
        this.productUId = productUId;
    }

    public Long getDisplayRecordId() {
        return displayRecordId;
    }

    public void setDisplayRecordId(Long displayRecordId) {
        this.displayRecordId = displayRecordId;
    }
}
