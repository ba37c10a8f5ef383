package com.cyrolor.morelyticssdk.model;

/** Stand-in for the app maker's analytics SDK (which can't be had here): a transaction as the app reports it. */
public class Transaction {
    public final String orderId, orderCurrency;
    public final double orderValue;
    public final int numberOfItems;

    private Transaction(TransactionBuilder b) {
        orderId = b.orderId;
        orderCurrency = b.orderCurrency;
        orderValue = b.orderValue;
        numberOfItems = b.numberOfItems;
    }

    public static class TransactionBuilder {
        private String orderId, orderCurrency;
        private double orderValue;
        private int numberOfItems;

        public TransactionBuilder setOrderId(String orderId) { this.orderId = orderId; return this; }
        public TransactionBuilder setOrderCurrency(String orderCurrency) { this.orderCurrency = orderCurrency; return this; }
        public TransactionBuilder setOrderValue(double orderValue) { this.orderValue = orderValue; return this; }
        public TransactionBuilder setNumberOfItems(int numberOfItems) { this.numberOfItems = numberOfItems; return this; }
        public Transaction build() { return new Transaction(this); }
    }
}
