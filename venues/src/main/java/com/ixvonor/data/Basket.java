package com.ixvonor.data;

import java.util.List;

/** The basket of one venue: its items are the BasketItem rows with its id. */
public class Basket {

    private final long id;
    private final DaoSession daoSession;
    private List<BasketItem> items;
    /** The payment client token, the checked total and the card's nonce of the order being paid. */
    public String clientToken;
    public double total;
    public String paymentNonce;

    public Basket(long id, DaoSession daoSession) {
        this.id = id;
        this.daoSession = daoSession;
    }

    public long getId() {
        return id;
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

    /** Empties the basket once its order is placed: its items and the order's payment details. */
    public void clear() {
        daoSession.getBasketItemDao().deleteInTx(getItems());
        items = null;
        clientToken = null;
        total = 0;
        paymentNonce = null;
    }
}
