/*
 * A row that shows one AztecPortion as its name and its price. The views are inflated once in the
 * constructor, and setPortion stores the portion and fills both texts, formatting the price with
 * the locale of the current venue from AppDataManager.
 */
package com.obtavo.txdvenues.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavo.txdvenues.R;

import java.text.NumberFormat;

import unnamed.AppDataManager;
import com.ixvonor.data.AztecPortion;

public class PortionRowView extends LinearLayout {

    private TextView nameView, priceView;
    private AztecPortion portion;

    public PortionRowView(Context context) {
        super(context);
        this.inflateLayout(null);
    }

    public PortionRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.inflateLayout(attrs);
    }

    public PortionRowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.inflateLayout(attrs);
    }

    /**
     * Every constructor calls this before any setter can run, so nameView and priceView are set by
     * the time setPortion uses them.
     */
    protected void inflateLayout(AttributeSet attrs) {
        LayoutInflater li;
        li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a non-null root and no attach flag, inflate adds the layout's views to this row,
        // which is why findViewById on this view finds them.
        li.inflate(R.layout.view_portionrow, this);
        nameView = (TextView) findViewById(R.id.txtPortionName);
        priceView = (TextView) findViewById(R.id.txtPortionPrice);
    }

    /**
     * Returns the last portion passed to setPortion, or null if there was none.
     */
    public AztecPortion getPortion() {
        return this.portion;
    }

    /**
     * A null portion is stored, but the texts keep whatever the previous portion set.
     */
    public void setPortion(final AztecPortion portion) {
        this.portion = portion;

        if (this.portion != null) {
            this.nameView.setText(this.portion.getName());
            // The price is formatted as currency in the venue's locale. For example, 2.5 in
            // Locale.UK gives "£2.50".
            this.priceView.setText(NumberFormat.getCurrencyInstance(AppDataManager.getInstance().getCurrentVenue().getLocale()).format(this.portion.getPrice()));
        }
    }
}
