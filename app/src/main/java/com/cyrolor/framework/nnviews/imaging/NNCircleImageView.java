/*
 * Draws a filled, outlined circle over an NNImageView, sized from a radius, and lets callers
 * recolour it from ints or hex strings. The constructor reads fill, stroke, border width and a
 * fallback radius from the theme, builds the two paints and sets square layout params. onDraw
 * paints both circles centred in the view. setRadius resizes existing params, while the hex
 * setters parse text through parseHexColor and fall back to reset on bad input.
 */
package com.cyrolor.framework.nnviews.imaging;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordevio.orderandpay.R;

import java.util.regex.Pattern;

import utils.DisplayUtils;

import styleable.StyleableAttributes;

public class NNCircleImageView extends NNImageView
{
	public Paint fillPaint;
	public int radius;
	public int borderWidth;
	public Paint strokePaint;

	/**
	 * A radius of 0 means the themed value or 12 dp is used. The first setRadius call only stores
	 * the value, because a freshly built view has no layout params yet.
	 */
	public NNCircleImageView(Context context, int radius)
	{
		super(context);
		this.radius = radius;
		setRadius(radius);

		if (!isInEditMode())
		{
			// With no AttributeSet, values come from the context theme; the defaults passed here
			// apply where the theme has none.
			TypedArray ta = getContext().obtainStyledAttributes(null, StyleableAttributes.circleImageView);
			int fillColor = ta.getColor(1, android.graphics.Color.GREEN);
			int strokeColor = ta.getColor(3, android.graphics.Color.BLACK);
			borderWidth = ta.getDimensionPixelOffset(4, DisplayUtils.convertDpToPixel(1));
			if (this.radius == 0) {
				this.radius = ta.getDimensionPixelOffset(2, DisplayUtils.convertDpToPixel(12));
				setRadius(this.radius);
			}

			ta.recycle();

			this.fillPaint = new Paint();
			this.fillPaint.setAntiAlias(true);
			this.fillPaint.setStyle(Paint.Style.FILL);
			this.fillPaint.setColor(fillColor);

			this.strokePaint = new Paint();
			this.strokePaint.setAntiAlias(true);
			this.strokePaint.setStyle(Paint.Style.STROKE);
			this.strokePaint.setStrokeWidth(borderWidth);
			this.strokePaint.setColor(strokeColor);
		}
		else
		{
			// edit mode preview: red background
			setBackgroundColor(android.graphics.Color.RED);
			LayoutInflater.from(getContext()).inflate(R.layout.item_circle_image, null, false);
		}

		// The side is twice the radius plus one border width; a radius of 10 px with a 2 px border
		// gives a 22 px square.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(this.radius * 2 + this.borderWidth, this.radius * 2 + this.borderWidth);
		setLayoutParams(params);
	}

	public int getRadius()
	{
		return this.radius;
	}


	/**
	 * Makes the fill transparent and the stroke black, and clears the image. It needs the paints,
	 * which exist only outside edit mode.
	 */
	public void reset()
	{
		this.fillPaint.setColor(Color.TRANSPARENT);
		this.strokePaint.setColor(Color.BLACK);
		setImageResource(0);
		invalidate();
	}

	/**
	 * Without layout params only the field changes. Otherwise the side becomes twice the radius
	 * plus twice the border, so radius 10 with border 2 gives 24 px, and setLayoutParams requests
	 * the relayout.
	 */
	public void setRadius(int radius)
	{
		this.radius = radius;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params == null)
		{
			return;
		}
		params.width = radius * 2 + this.borderWidth * 2 ;
		params.height = radius * 2 + this.borderWidth * 2 ;
		setLayoutParams(params);
	}

	/**
	 * The null checks let these setters run on an edit-mode view, which has no paints. None of
	 * them invalidates, so a visible change waits for the next draw.
	 */
	public void setStrokeColor(int color)
	{
		if(this.strokePaint !=null)
			this.strokePaint.setColor(color);
	}

	public void setFillColor(int color)
	{
		if(this.fillPaint != null)
			this.fillPaint.setColor(color);
	}

	public void setStrokeWidth(int width)
	{
		if(this.strokePaint != null)
			this.strokePaint.setStrokeWidth(width);
	}

	/**
	 * Switches to a software layer because hardware rendering on older platforms does not draw
	 * shadow layers on shapes. The black shadow blurs by a quarter of the radius, for example 3 px
	 * for a radius of 12.
	 */
	public void enableShadow()
	{
		setLayerType(View.LAYER_TYPE_SOFTWARE, fillPaint);
		fillPaint.setShadowLayer(radius/4, 0, 0, Color.BLACK);
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (fillPaint != null)
		{
			// Both circles share one centre and radius, and the stroke is centred on the edge, so
			// half of it lies outside the fill. Drawing is skipped when fillPaint is null, as in
			// edit mode.
			canvas.drawCircle(getWidth()/2, getHeight()/2, radius, fillPaint);
			canvas.drawCircle(getWidth()/2, getHeight()/2, radius, strokePaint);
		}
	}

	@SuppressWarnings("unused")
	public NNCircleImageView getView()
	{
		return this;
	}

	public void setStrokeColorHexValue(String strokeColor)
	{
		// An invalid string resets both colours and clears the image rather than changing only the
		// stroke.
		int tmpHexColor = parseHexColor(strokeColor);
		if (tmpHexColor != -1 || isOpaqueWhite(strokeColor))
		{
			this.strokePaint.setColor(tmpHexColor);
			invalidate();
		}
		else
		{
			//default color
			reset();
		}
	}

	public void setFillColorHexValue(String fillColor)
	{
		// An invalid string triggers the same full reset as the stroke setter.
		int tmpHexColor = parseHexColor(fillColor);
		if (tmpHexColor != -1 || isOpaqueWhite(fillColor))
		{
			this.fillPaint.setColor(tmpHexColor);
			invalidate();
		}
		else
		{
			//default color
			reset();
		}
	}

	// Opaque white also parses to -1, so it is recognised from the text.
	private static boolean isOpaqueWhite(String hexColor)
	{
		if (TextUtils.isEmpty(hexColor))
			return false;
		String digits = hexColor.startsWith("#") ? hexColor.substring(1) : hexColor;
		return digits.equalsIgnoreCase("fff") || digits.equalsIgnoreCase("ffffff");
	}

	// returns -1 when the value is not a valid hex colour
	public final int parseHexColor(String hexColor)
	{
		// Adds a missing "#" and accepts only 3 or 6 hex digits with no alpha, so every valid
		// result is fully opaque.
		int color;
		if (TextUtils.isEmpty(hexColor))
		{
			color = -1;
		}
		else
		{
			if (!hexColor.startsWith("#"))
				hexColor = "#" + hexColor;

			//-- Make sure this contains the right patterns
			if (!Pattern.matches("^#([A-Fa-f0-9]{6}|[A-Fa-f0-9]{3})$", hexColor))
			{
				color = -1;
			}
			else
			{
				//-- Color.parseColor does not accept the short #RGB form
				if (hexColor.length() == 4)
				{
					// Doubles each digit, so "#abc" becomes "#aabbcc".
					hexColor = "#" + hexColor.charAt(1) + hexColor.charAt(1)
							+ hexColor.charAt(2) + hexColor.charAt(2)
							+ hexColor.charAt(3) + hexColor.charAt(3);
				}
				color = Color.parseColor(hexColor);
			}
		}
		return color;
	}
}
