package com.ixvonor.data;

import java.util.Date;

/** The entity BasketItemDao reads and writes. */
public class BasketItem {

    private Long id;
    private Date dateAdded;
    private int courseSortOrder;
    private int quantity;
    private int portionTypeId;
    private Integer choiceIndex;
    private Integer subChoiceIndex;
    private Long menuId;
    private long basketId;
    private String portionChoiceGroupDisplayId;
    private String portionSubChoiceGroupDisplayId;
    private Long courseId;
    private Long displayRecordId;
    private Long parentId;

    private transient DaoSession daoSession;

    public BasketItem() {
    }

    public BasketItem(Long id, Date dateAdded, int courseSortOrder, int quantity, int portionTypeId, Integer choiceIndex, Integer subChoiceIndex, Long menuId, long basketId, String portionChoiceGroupDisplayId, String portionSubChoiceGroupDisplayId, Long courseId, Long displayRecordId, Long parentId) {
        this.id = id;
        this.dateAdded = dateAdded;
        this.courseSortOrder = courseSortOrder;
        this.quantity = quantity;
        this.portionTypeId = portionTypeId;
        this.choiceIndex = choiceIndex;
        this.subChoiceIndex = subChoiceIndex;
        this.menuId = menuId;
        this.basketId = basketId;
        this.portionChoiceGroupDisplayId = portionChoiceGroupDisplayId;
        this.portionSubChoiceGroupDisplayId = portionSubChoiceGroupDisplayId;
        this.courseId = courseId;
        this.displayRecordId = displayRecordId;
        this.parentId = parentId;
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

    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    public int getCourseSortOrder() {
        return courseSortOrder;
    }

    public void setCourseSortOrder(int courseSortOrder) {
        this.courseSortOrder = courseSortOrder;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getPortionTypeId() {
        return portionTypeId;
    }

    public void setPortionTypeId(int portionTypeId) {
        this.portionTypeId = portionTypeId;
    }

    public Integer getChoiceIndex() {
        return choiceIndex;
    }

    public void setChoiceIndex(Integer choiceIndex) {
        this.choiceIndex = choiceIndex;
    }

    public Integer getSubChoiceIndex() {
        return subChoiceIndex;
    }

    public void setSubChoiceIndex(Integer subChoiceIndex) {
        this.subChoiceIndex = subChoiceIndex;
    }

    public Long getMenuId() {
        return menuId;
    }

    public void setMenuId(Long menuId) {
        this.menuId = menuId;
    }

    public long getBasketId() {
        return basketId;
    }

    public void setBasketId(long basketId) {
        this.basketId = basketId;
    }

    public String getPortionChoiceGroupDisplayId() {
        return portionChoiceGroupDisplayId;
    }

    public void setPortionChoiceGroupDisplayId(String portionChoiceGroupDisplayId) {
        this.portionChoiceGroupDisplayId = portionChoiceGroupDisplayId;
    }

    public String getPortionSubChoiceGroupDisplayId() {
        return portionSubChoiceGroupDisplayId;
    }

    public void setPortionSubChoiceGroupDisplayId(String portionSubChoiceGroupDisplayId) {
        this.portionSubChoiceGroupDisplayId = portionSubChoiceGroupDisplayId;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public Long getDisplayRecordId() {
        return displayRecordId;
    }

    public void setDisplayRecordId(Long displayRecordId) {
        this.displayRecordId = displayRecordId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }
}
