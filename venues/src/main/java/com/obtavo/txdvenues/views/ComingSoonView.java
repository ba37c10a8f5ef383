/*
 * Inflates a fixed layout into this RelativeLayout and keeps a reference to its text view.
 */
package com.obtavo.txdvenues.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obtavo.txdvenues.R;

public class ComingSoonView extends RelativeLayout {

	private TextView textView;

	public ComingSoonView(Context context) {
		super(context);
		inflateLayout();
	}

	public ComingSoonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout();
	}

	private void inflateLayout() {
		LayoutInflater layoutInflater;
		layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as root with attachToRoot true makes the inflated views children of this
		// layout, so the findViewById below can find the text view.
		layoutInflater.inflate(R.layout.view_comingsoon, this, true);

		textView = (TextView) this.findViewById(R.id.text);
	}
}
