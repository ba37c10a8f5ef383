package com.ixvonor.events;

/** A product was added to the basket: what the menu screens' snackbar says. */
public class EventBasketItemAdded {
    public final int quantity;
    public final String productName;
    public final String portionName;
    /** How many portions the product has; the portion's name is shown only when it has more than one. */
    public final int portionCount;

    public EventBasketItemAdded(int quantity, String productName, String portionName, int portionCount) {
        this.quantity = quantity;
        this.productName = productName;
        this.portionName = portionName;
        this.portionCount = portionCount;
    }
}
