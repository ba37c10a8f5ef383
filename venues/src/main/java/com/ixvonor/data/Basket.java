package com.ixvonor.data;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The basket of one venue: its items are the BasketItem rows with its id; its table number is kept in the session's
 * preferences. A placed order (the user's orders) is a Basket too, with the order's details and its lines, parcelled
 * to its screen.
 */
public class Basket implements Parcelable {

    private final long id;
    private final DaoSession daoSession;
    private final SharedPreferences prefs;
    private List<BasketItem> items;
    /** The payment client token, the checked total and the card's nonce of the order being paid. */
    public String clientToken;
    public double total;
    public String paymentNonce;
    private String tableNumber;
    private Long salesAreaId;
    /** A placed order's reference, unique reference, time, venue, card and total. */
    public String orderNumber;
    public String orderReference;
    public Date orderDate;
    public Long venueId;
    public String paidBy;
    public double totalPrice;

    public Basket(long id, DaoSession daoSession, SharedPreferences prefs) {
        this.id = id;
        this.daoSession = daoSession;
        this.prefs = prefs;
        tableNumber = prefs.getString("tableNumber_" + id, null);
    }

    private Basket(long id) {
        this.id = id;
        this.daoSession = null;
        this.prefs = null;
    }

    /** A placed order as the venues API's orders method lists it: its lines (with their choices) rebuilt from its items. */
    public static Basket fromOrder(JSONObject order) {
        Basket basket = new Basket(order.optLong("venueId"));
        basket.orderNumber = order.optString("accountNumber");
        basket.orderReference = order.optString("uniqueRef", null);
        basket.orderDate = new Date(order.optLong("placed"));
        basket.venueId = order.optLong("venueId");
        basket.salesAreaId = order.isNull("salesAreaId") ? null : order.optLong("salesAreaId");
        basket.tableNumber = order.isNull("tableNumber") ? null : order.optString("tableNumber", null);
        basket.paidBy = "Card ending " + order.optString("cardLastFour");
        basket.totalPrice = order.optDouble("total");
        basket.items = new ArrayList<>();
        Map<Long, BasketItem> byId = new HashMap<>();
        JSONArray rows = order.optJSONArray("items");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            BasketItem item = new BasketItem(null, basket.orderDate, row.optInt("courseSortOrder"), row.optInt("quantity"), row.optInt("portionTypeId"),
                    row.isNull("choiceIndex") ? null : row.optInt("choiceIndex"), null, row.isNull("menuId") ? null : row.optLong("menuId"), basket.id,
                    row.isNull("portionChoiceGroupDisplayId") ? null : row.optString("portionChoiceGroupDisplayId"), null,
                    row.isNull("courseId") ? null : row.optLong("courseId"), row.isNull("displayRecordId") ? null : row.optLong("displayRecordId"), null);
            byId.put(row.optLong("id"), item);
        }
        for (int i = 0; rows != null && i < rows.length(); i++) {
            JSONObject row = rows.optJSONObject(i);
            BasketItem item = byId.get(row.optLong("id"));
            if (row.isNull("parentId")) {
                basket.items.add(item);
            } else {
                byId.get(row.optLong("parentId")).addChildItem(item);
            }
        }
        return basket;
    }

    public Long getId() {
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

    /** Empties the basket once its order is placed: its items, its table and the order's payment details. */
    public void clear() {
        daoSession.getBasketItemDao().deleteInTx(getItems());
        items = null;
        tableNumber = null;
        save();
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

    /** The sales area the basket (or the order) is for; null when it is not known. */
    public Long getSalesAreaId() {
        return salesAreaId;
    }

    public void setSalesAreaId(Long salesAreaId) {
        this.salesAreaId = salesAreaId;
    }

    /** Keeps the table number. */
    public void save() {
        prefs.edit().putString("tableNumber_" + id, tableNumber).apply();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** An order's details and lines (the lines carry their choices). */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(id);
        out.writeString(tableNumber);
        out.writeValue(salesAreaId);
        out.writeString(orderNumber);
        out.writeString(orderReference);
        out.writeValue(orderDate == null ? null : orderDate.getTime());
        out.writeValue(venueId);
        out.writeString(paidBy);
        out.writeDouble(totalPrice);
        out.writeTypedList(getItems());
    }

    public static final Creator<Basket> CREATOR = new Creator<Basket>() {
        @Override
        public Basket createFromParcel(Parcel in) {
            ClassLoader loader = Basket.class.getClassLoader();
            Basket basket = new Basket(in.readLong());
            basket.tableNumber = in.readString();
            basket.salesAreaId = (Long) in.readValue(loader);
            basket.orderNumber = in.readString();
            basket.orderReference = in.readString();
            Long date = (Long) in.readValue(loader);
            basket.orderDate = date == null ? null : new Date(date);
            basket.venueId = (Long) in.readValue(loader);
            basket.paidBy = in.readString();
            basket.totalPrice = in.readDouble();
            basket.items = in.createTypedArrayList(BasketItem.CREATOR);
            return basket;
        }

        @Override
        public Basket[] newArray(int size) {
            return new Basket[size];
        }
    };
}
