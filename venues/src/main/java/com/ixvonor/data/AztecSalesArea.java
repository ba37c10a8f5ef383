package com.ixvonor.data;

/** A sales area of a venue, as the venue finder serves it. */
public class AztecSalesArea {

    private final long id;

    public AztecSalesArea(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
