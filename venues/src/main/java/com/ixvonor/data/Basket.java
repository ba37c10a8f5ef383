package com.ixvonor.data;

import java.util.List;

/** The basket of one venue: its items are the BasketItem rows with its id. */
public class Basket {

    private final long id;
    private final DaoSession daoSession;
    private List<BasketItem> items;

    public Basket(long id, DaoSession daoSession) {
        this.id = id;
        this.daoSession = daoSession;
    }

    public List<BasketItem> getItems() {
        if (items == null) {
            items = daoSession.getBasketItemDao().findByBasketId(id);
        }
        return items;
    }

    /** Drops the loaded items, so the next getItems reads them again. */
    public void resetItems() {
        items = null;
    }
}
