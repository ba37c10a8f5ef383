package com.cyrolor.morelyticssdk.model;

import java.util.ArrayList;

/** Stand-in for the app maker's analytics SDK (which can't be had here): an order as the app reports it, kept as given. */
public class Order {
    public enum CardType { NEW_CARD }

    public final String id, currency, total, platform, packageName;
    public final boolean success;
    public final ArrayList<OrderItem> items;
    public final ArrayList<DeliveryType> deliveryTypes;
    public final ArrayList<Payment> payments;
    public final ArrayList<Discount> discounts;

    public Order(String id, ArrayList<OrderItem> items, String currency, String total, ArrayList<DeliveryType> deliveryTypes,
                 ArrayList<Payment> payments, String platform, boolean success, String packageName, ArrayList<Discount> discounts) {
        this.id = id;
        this.items = items;
        this.currency = currency;
        this.total = total;
        this.deliveryTypes = deliveryTypes;
        this.payments = payments;
        this.platform = platform;
        this.success = success;
        this.packageName = packageName;
        this.discounts = discounts;
    }

    public static class OrderItem {
        public final String id, name, price, category, variant;
        public final int quantity;

        public OrderItem(String id, String name, String price, int quantity, String category, String variant) {
            this.id = id;
            this.name = name;
            this.price = price;
            this.quantity = quantity;
            this.category = category;
            this.variant = variant;
        }
    }

    public static class DeliveryType {
        public final String name, country, location, locationId, address;

        public DeliveryType(String name, String country, String location, String locationId, String address) {
            this.name = name;
            this.country = country;
            this.location = location;
            this.locationId = locationId;
            this.address = address;
        }
    }

    public static class Payment {
        public final String paidBy, amount;
        public final CardType cardType;
        public final boolean scanned;

        public Payment(String paidBy, CardType cardType, String amount, boolean scanned) {
            this.paidBy = paidBy;
            this.cardType = cardType;
            this.amount = amount;
            this.scanned = scanned;
        }
    }

    public static class Discount {
        public final String id, amount, code;

        public Discount(String id, String amount, String code) {
            this.id = id;
            this.amount = amount;
            this.code = code;
        }
    }
}
