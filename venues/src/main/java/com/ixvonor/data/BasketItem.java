/*
 * Holds one basket row, either a line or a choice stored under a parent line, and finds its
 * product, portion and price through AppDataManager's menu service and DAO session. getChildItems
 * loads a stored row's choices once and keeps them, and getTotal and delete walk that tree
 * recursively. A null or negative id marks a row as not stored, so nothing is read from or deleted
 * in the table for it. Parcelling writes the persisted fields, choiceGroupIndex, choiceDetails and
 * the whole child tree, and CREATOR reads them back in the same order, so the two must change
 * together.
 */
package com.ixvonor.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AppDataManager;

/**
 * The entity BasketItemDao reads and writes: a line of a venue's basket, or a choice made for its parent line. A line
 * shows a menu row's product (displayRecordId) in a portion; a choice is the choiceIndex-th choice of a portion's
 * choice group (portionChoiceGroupDisplayId). Screens hand it on as a Parcelable, with its choices.
 */
public class BasketItem implements Parcelable {

    /**
     * Null until the row is stored; getChildItems and delete also treat a negative id as not
     * stored.
     */
    private Long id;
    private Date dateAdded;
    private int courseSortOrder;
    private int quantity;
    private int portionTypeId;
    /**
     * Position in the choice group's choice list; getProduct uses it directly as a list index, so
     * it must lie within that list.
     */
    private Integer choiceIndex;
    private Integer subChoiceIndex;
    private Long menuId;
    /**
     * Primitive, so it is never null and reads as 0 when never set.
     */
    private long basketId;
    private String portionChoiceGroupDisplayId;
    private String portionSubChoiceGroupDisplayId;
    private Long courseId;
    private Long displayRecordId;
    private Long parentId;

    /**
     * Written by both __setDaoSession and setDaoSession.
     */
    private transient DaoSession daoSession;
    /**
     * Cached choices; null means not loaded yet, so the next getChildItems fills it. addChildItem
     * changes only this in-memory list.
     */
    private transient List<BasketItem> childItems;
    /** The index of its choice group among its parent's portion's groups, as the choice screen set it. */
    private transient Integer choiceGroupIndex;
    /**
     * Not among the constructor's fields, but carried through the parcel along with
     * choiceGroupIndex.
     */
    private transient String choiceDetails;
    /** The line's id on the server (an order's line); a line copied into the basket is new there. */
    public transient Long remoteId;
    /**
     * Like remoteId, not written to the parcel, so an item rebuilt by CREATOR has it null.
     */
    private transient String courseName;

    /**
     * Used by CREATOR, which then sets each parcelled field directly.
     */
    public BasketItem() {
    }

    /**
     * Sets only the stored fields; the cached choices and the transient extras stay null, so a
     * later getChildItems reads choices from the DAO when the id is stored.
     */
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

    /** Its date: when it was added to the basket, or last copied into it. */
    public void setDateModified(Date date) {
        this.dateAdded = date;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    /**
     * When no index was set, a choice falls back to its group's own index, looked up again on
     * every call rather than kept; a line with no group id and no set index gives null.
     */
    public Integer getChoiceGroupIndex() {
        if (choiceGroupIndex == null && portionChoiceGroupDisplayId != null) {
            PortionChoiceGroupDisplay group = getChoiceGroup();
            return group == null ? null : group.getIndex();
        }
        return choiceGroupIndex;
    }

    public void setChoiceGroupIndex(Integer choiceGroupIndex) {
        this.choiceGroupIndex = choiceGroupIndex;
    }

    /** What was chosen, for a choice that is no till product. */
    public void setChoiceDetails(String choiceDetails) {
        this.choiceDetails = choiceDetails;
    }

    /** The choice group a choice belongs to, or null for a line. */
    public PortionChoiceGroupDisplay getChoiceGroup() {
        return AppDataManager.getInstance().getMenuService().getChoiceGroup(portionChoiceGroupDisplayId);
    }

    /** A line's menu product, or a choice's product; null when its menu is not loaded. */
    public MenuProduct getProduct() {
        // A line: its product comes from the first menu row with this displayRecordId; if several
        // rows share it, the first one returned wins, and no rows means the menu is not loaded,
        // hence null.
        if (displayRecordId != null) {
            List<MenuDisplayGroupItem> rows = AppDataManager.getInstance().getDaoSession().getMenuDisplayGroupItemDao().queryBuilder()
                    .where(MenuDisplayGroupItemDao.Properties.displayRecordId.eq(displayRecordId)).list();
            return rows.isEmpty() ? null : rows.get(0).getProduct();
        }
        PortionChoiceGroupDisplay group = getChoiceGroup();
        // A choice: a missing group or a null choiceIndex gives null; otherwise the choice at
        // choiceIndex in the group's list supplies the product.
        return group == null || choiceIndex == null ? null : group.getGroup().getChoiceList().getChoices().get(choiceIndex).getProduct();
    }

    public Long getProductId() {
        MenuProduct product = getProduct();
        return product == null ? null : product.getId();
    }

    public AztecPortion getPortion() {
        // Assumes getProduct is non-null; getTotal checks that before calling here. The portion is
        // picked by portionTypeId.
        return getProduct().getAztecProduct().getPortion(portionTypeId);
    }

    /** Its choices: those given to it, else the stored ones. */
    public List<BasketItem> getChildItems() {
        if (childItems == null) {
            // A row with no stored id cannot have stored choices, so it starts with an empty list;
            // otherwise the DAO's result is copied, so adding to the cache leaves the list the DAO
            // returned unchanged.
            childItems = id == null || id < 0 ? new ArrayList<BasketItem>() : new ArrayList<>(AppDataManager.getInstance().getDaoSession().getBasketItemDao().findByParentId(id));
        }
        return childItems;
    }

    public void addChildItem(BasketItem child) {
        // Goes through getChildItems so stored choices load first and the new one joins them
        // instead of replacing them; nothing is written to the table.
        getChildItems().add(child);
    }

    /** Drops the choices held, so they are read again. */
    public void resetChildItems() {
        childItems = null;
    }

    /** The price of its portion and its choices, times its quantity; 0 until its menu is loaded. */
    public double getTotal() {
        // Without a product no portion price can be found, and its choices are not counted either.
        if (getProduct() == null) {
            return 0;
        }
        double unit = getPortion().getPrice();
        // Each choice's total already includes its own quantity and its own choices. Example:
        // portion price 4.00, two choices totalling 0.50 and 1.00, quantity 2: unit 5.50, result
        // 11.00.
        for (BasketItem child : getChildItems()) {
            unit += child.getTotal();
        }
        return quantity * unit;
    }

    /** Deletes the stored line with its choices (nothing when it is not stored). */
    public void delete() {
        // Choices go first, each removing its own choices before the row itself; this may load
        // children from the DAO just to delete them.
        for (BasketItem child : getChildItems()) {
            child.delete();
        }
        // An unstored row deletes no table row, though its held choices have still had their
        // delete call.
        if (id != null && id >= 0) {
            AppDataManager.getInstance().getDaoSession().getBasketItemDao().deleteByKey(id);
        }
    }

    public void update() {
        // Writes only this row's fields by its key; choices are not written, so each changed
        // choice needs its own update.
        AppDataManager.getInstance().getDaoSession().getBasketItemDao().update(this);
    }

    /**
     * 0: the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match createFromParcel exactly. Nullable boxed values use writeValue,
     * which records null as well as a value; primitives use writeInt or writeLong.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeValue(id);
        // The date travels as epoch milliseconds, or as null.
        out.writeValue(dateAdded == null ? null : dateAdded.getTime());
        out.writeInt(courseSortOrder);
        out.writeInt(quantity);
        out.writeInt(portionTypeId);
        out.writeValue(choiceIndex);
        out.writeValue(subChoiceIndex);
        out.writeValue(menuId);
        out.writeLong(basketId);
        out.writeString(portionChoiceGroupDisplayId);
        out.writeString(portionSubChoiceGroupDisplayId);
        out.writeValue(courseId);
        out.writeValue(displayRecordId);
        out.writeValue(parentId);
        out.writeValue(choiceGroupIndex);
        out.writeString(choiceDetails);
        // Writes the choices recursively, each through its own writeToParcel; on an item whose
        // choices were never loaded, this reads them from the DAO first.
        out.writeTypedList(getChildItems());
    }

    /**
     * Rebuilds an item and its whole choice tree in the order writeToParcel used.
     */
    public static final Creator<BasketItem> CREATOR = new Creator<BasketItem>() {
        @Override
        public BasketItem createFromParcel(Parcel in) {
            // readValue needs a class loader to rebuild the boxed values, so this class's loader
            // is passed.
            ClassLoader loader = BasketItem.class.getClassLoader();
            BasketItem item = new BasketItem();
            item.id = (Long) in.readValue(loader);
            Long dateAdded = (Long) in.readValue(loader);
            item.dateAdded = dateAdded == null ? null : new Date(dateAdded);
            item.courseSortOrder = in.readInt();
            item.quantity = in.readInt();
            item.portionTypeId = in.readInt();
            item.choiceIndex = (Integer) in.readValue(loader);
            item.subChoiceIndex = (Integer) in.readValue(loader);
            item.menuId = (Long) in.readValue(loader);
            item.basketId = in.readLong();
            item.portionChoiceGroupDisplayId = in.readString();
            item.portionSubChoiceGroupDisplayId = in.readString();
            item.courseId = (Long) in.readValue(loader);
            item.displayRecordId = (Long) in.readValue(loader);
            item.parentId = (Long) in.readValue(loader);
            item.choiceGroupIndex = (Integer) in.readValue(loader);
            item.choiceDetails = in.readString();
            // Filling childItems from the parcel means the copy will not ask the DAO for its
            // choices later.
            item.childItems = in.createTypedArrayList(CREATOR);
            return item;
        }

        @Override
        public BasketItem[] newArray(int size) {
            return new BasketItem[size];
        }
    };
}
