package com.obtavo.txdvenues.layouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obtavo.txdvenues.R;

/**
 * {@link RelativeLayout} whose drawable state can vary according to whether an
 * item is available.
 */
public class ProductContainerLayout extends RelativeLayout{

	private static final int[]	outOfStockState	= { R.attr.state_product_out_of_stock };
	private boolean				outOfStock;

	public ProductContainerLayout(Context context) {
		super(context);
	}

	public ProductContainerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ProductContainerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * When out of stock, one extra slot is reserved so the custom state can be added. Selectors
	 * can then match state_product_out_of_stock.
	 */
	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		final int[] drawableState;
		if (outOfStock) {
			// Need space for the additional state
			drawableState = super.onCreateDrawableState(extraSpace + 1);
			// Writes the custom state into the slot reserved by the extraSpace + 1 call above.
			mergeDrawableStates(drawableState, outOfStockState);
		}
		else {
			drawableState = super.onCreateDrawableState(extraSpace);
		}
		return drawableState;
	}

	/**
	 * Set if this {@link ProductContainerLayout} 's drawable state should
	 * reflect whether its underlying product is out of stock, or not
	 */
	public void setOutOfStock(boolean outOfStock) {
		// Refreshing only on a real change avoids rebuilding the drawable state on every bind.
		if (this.outOfStock != outOfStock) {
			this.outOfStock = outOfStock;
			refreshDrawableState();
		}
	}
}
