package com.ixvonor.data;

import unnamed.AppDataManager;

/** A choice of a group: another product of the menu, looked up when it is read. */
public class AztecChoice {

    private final long productId;

    public AztecChoice(long productId) {
        this.productId = productId;
    }

    public MenuProduct getProduct() {
        return new MenuProduct(null, AppDataManager.getInstance().getMenuService().getProduct(String.valueOf(productId)), null);
    }

    /** The chosen product's id, for a choice whose product the menu does not hold. */
    public String getChoiceDetails() {
        return String.valueOf(productId);
    }
}
