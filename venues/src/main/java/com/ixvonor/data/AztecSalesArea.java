package com.ixvonor.data;

import java.util.ArrayList;
import java.util.List;

/** A sales area of a venue, as the venue finder serves it; the session's one also holds its tables and the table choice. */
public class AztecSalesArea {

    private final long id;
    private boolean tableSetLater;
    private long lastOrderTime;
    private String lastTableNumber;
    private List<AztecTable> tables = new ArrayList<>();

    public AztecSalesArea(long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    /** The user chose to give the table number later (before paying). */
    public boolean isTableSetLater() {
        return tableSetLater;
    }

    public void setTableSetLater(boolean tableSetLater) {
        this.tableSetLater = tableSetLater;
    }

    /** When the last order here was placed (ms), 0 when none was. */
    public long getLastOrderTime() {
        return lastOrderTime;
    }

    /** The last order placed here (ms) and its table. */
    public void setLastOrder(long lastOrderTime, String lastTableNumber) {
        this.lastOrderTime = lastOrderTime;
        this.lastTableNumber = lastTableNumber;
    }

    public String getLastTableNumber() {
        return lastTableNumber;
    }

    public List<AztecTable> getTables() {
        return tables;
    }

    public void setTables(List<AztecTable> tables) {
        this.tables = tables;
    }
}
