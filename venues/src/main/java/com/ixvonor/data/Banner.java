package com.ixvonor.data;

/** A banner of a venue's home that links to a screen; its title names the feature. */
public class Banner {

    private final String title;

    public Banner(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
