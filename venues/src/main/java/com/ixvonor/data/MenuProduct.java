package com.ixvonor.data;

import java.util.ArrayList;
import java.util.List;

/** A product as a menu row or a choice shows it: the till's product and, for a row, the row's keywords. */
public class MenuProduct {

    private final MenuDisplayGroupItem item;
    private final AztecProduct aztecProduct;
    private final DaoSession daoSession;

    public MenuProduct(MenuDisplayGroupItem item, AztecProduct aztecProduct, DaoSession daoSession) {
        this.item = item;
        this.aztecProduct = aztecProduct;
        this.daoSession = daoSession;
    }

    public Long getId() {
        return aztecProduct.getId();
    }

    public String getName() {
        return aztecProduct.getName();
    }

    public String getDescription() {
        return aztecProduct.getDescription();
    }

    public AztecProduct getAztecProduct() {
        return aztecProduct;
    }

    /** The row's keywords (through its display record). */
    public List<Keyword> getKeywords() {
        if (item == null || item.getDisplayRecordId() == null) {
            return new ArrayList<>();
        }
        return daoSession.getKeywordDao().findKeywordsByJoinId(item.getDisplayRecordId());
    }
}
