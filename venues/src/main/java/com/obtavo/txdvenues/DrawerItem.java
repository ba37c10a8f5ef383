/*
 * Describes one row of the venue drawer with fields that are all final: each of the three
 * constructors fixes the URI, title, icon, header flag and login requirement once, and the getters
 * read them back.
 */
package com.obtavo.txdvenues;

import android.net.Uri;

import com.ixvonor.data.Promotion;

/** A row of the venue drawer: a link (its URI), a section header, or a rear-menu promotion. */
public class DrawerItem {

    private final Uri uri;
    private final String title;
    private final int icon;
    private final boolean header;
    private final boolean requiresLogin;

    /**
     * A plain link row that is never a header and never requires login.
     */
    public DrawerItem(Uri uri, String title, int icon) {
        this.uri = uri;
        this.title = title;
        this.icon = icon;
        this.header = false;
        this.requiresLogin = false;
    }

    public DrawerItem(Uri uri, String title, boolean header) {
        this.uri = uri;
        this.title = title;
        // Header-style rows carry no icon, stored as 0.
        this.icon = 0;
        this.header = header;
        this.requiresLogin = false;
    }

    /**
     * Parses the promotion's URL into the URI and copies its title and login requirement; the row
     * has no icon and is never a header.
     */
    public DrawerItem(Promotion promotion, String venueName) {
        this.uri = Uri.parse(promotion.getUrl());
        this.title = promotion.getTitle();
        this.icon = 0;
        this.header = false;
        this.requiresLogin = promotion.getRequireLogin();
    }

    public Uri getUri() {
        return uri;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean requiresLogin() {
        return requiresLogin;
    }
}
