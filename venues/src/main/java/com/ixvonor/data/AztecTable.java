package com.ixvonor.data;

/** A table of a sales area, as the till serves it. */
public class AztecTable {

    private final String tableNumber;

    public AztecTable(String tableNumber) {
        this.tableNumber = tableNumber;
    }

    public String getTableNumber() {
        return tableNumber;
    }
}
