package com.ixvonor.data;

import android.content.SharedPreferences;

import java.util.List;

/** The basket of one venue: its items are the BasketItem rows with its id; its table number is kept in the session's preferences. */
public class Basket {

    private final long id;
    private final DaoSession daoSession;
    private final SharedPreferences prefs;
    private List<BasketItem> items;
    /** The payment client token, the checked total and the card's nonce of the order being paid. */
    public String clientToken;
    public double total;
    public String paymentNonce;
    private String tableNumber;

    public Basket(long id, DaoSession daoSession, SharedPreferences prefs) {
        this.id = id;
        this.daoSession = daoSession;
        this.prefs = prefs;
        tableNumber = prefs.getString("tableNumber_" + id, null);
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

    /** The lines' prices (with their choices) from the loaded menus. */
    public float getSubtotal() {
        double total = 0;
        for (BasketItem item : getItems()) {
            if (item.getParentId() == null) {
                total += item.getTotal();
            }
        }
        return (float) total;
    }

    /** The table the order is for, or null when none is set. */
    public String getTableNumber() {
        return tableNumber;
    }

    public void setTableNumber(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    /** Keeps the table number. */
    public void save() {
        prefs.edit().putString("tableNumber_" + id, tableNumber).apply();
    }
}
