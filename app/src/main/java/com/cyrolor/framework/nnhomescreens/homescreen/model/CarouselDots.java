/*
 * A View that draws one circle per page of a ViewPager and fills the current page's dot with a
 * separate paint. Only the constructor that takes a ViewPager sets things up: it prepares the
 * paints and radius, redraws on page selection, and watches the adapter for count changes.
 * onMeasure fixes the centre point and dot spacing, and dispatchDraw lays the dots out around that
 * centre. With the other constructors viewPager stays null, so nothing is drawn.
 */
package com.cyrolor.framework.nnhomescreens.homescreen.model;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import app.AppContext;

/**
 * This class draws the carousel dots for a ViewPager
 * 
 */

public class CarouselDots extends View
{
	/**
	 * Color constants
	 */
	public static final int DEFAULT_FILL_COLOR = 0xFF444444;
	public static final int DEFAULT_SELECTED_FILL_COLOR = 0xFF000000;
	public static final int DEFAULT_STROKE_COLOR = 0xFF444444;
	
	/**
	 * Scroll offsets recorded in onScrollChanged and added to the centre, so the dots stay in
	 * place when the view's content is scrolled.
	 */
	private int scrollOffsetX;
	private int scrollOffsetY;
	private int viewOffsetX;
	private int viewOffsetY;
	private int numChildren;
	/**
	 * Horizontal gap between dot centres. It stays 0 until a measure pass sees a positive page
	 * count.
	 */
	private int distance;
	private int radius;

	private ViewPager viewPager;

	private Paint selectedPaint = new Paint();
	private Paint strokePaint = new Paint();
	private Paint defaultPaint = new Paint();
	
	public CarouselDots(Context context)
	{
		super(context);
	}
	
	public CarouselDots(Context context, ViewPager viewPager)
	{
		super(context);
		this.viewPager = viewPager;
		initWithViewPager();
	}

	public CarouselDots(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CarouselDots(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	private void initWithViewPager()
	{
		if(viewPager != null)
		{
			// A 4 dip radius; at a density of 2.0 that is 8 px.
			radius = convertDIPToPixels(4);

			selectedPaint.setColor(DEFAULT_SELECTED_FILL_COLOR);
			selectedPaint.setStyle(Paint.Style.FILL);
			selectedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

			defaultPaint.setColor(DEFAULT_FILL_COLOR);
			defaultPaint.setStyle(Paint.Style.FILL);
			defaultPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

			// Border paint
			strokePaint.setStrokeWidth(convertDIPToPixels(1));
			strokePaint.setColor(DEFAULT_STROKE_COLOR);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
			
			// This replaces any listener set earlier through setOnPageChangeListener on the same
			// pager.
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageSelected(int position)
				{
					invalidate();
				}
				@Override
				public void onPageScrollStateChanged(int state)
				{
				}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
				{
				}
			});
			
			// The observer is registered only if an adapter exists now. An adapter set later is
			// not observed, though dispatchDraw still reads its count.
			if(viewPager.getAdapter() != null)
			{
				viewPager.getAdapter().registerDataSetObserver(new DataSetObserver()
				{
					@Override
					public void onChanged()
					{
						super.onChanged();
						numChildren = viewPager.getAdapter().getCount();
						// Pages that arrive after the first measure need the spacing measured again.
						requestLayout();
						invalidate();
					}
				});
			}
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (viewPager != null)
		{
			this.scrollOffsetX = l;
			this.scrollOffsetY = t;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		if (viewPager != null)
		{
			final int sWidth = MeasureSpec.getSize(widthMeasureSpec);
			final int sHeight = MeasureSpec.getSize(heightMeasureSpec);
			// The view takes the full spec size whatever the spec mode, and its centre becomes the
			// anchor for the dots.
			final int measuredWidth = sWidth;
			final int measuredHeight = sHeight;
			setMeasuredDimension(measuredWidth, measuredHeight);
			this.viewOffsetX = measuredWidth / 2;
			this.viewOffsetY = measuredHeight / 2;
			if (numChildren == 0 && viewPager.getAdapter() != null)
			{
				numChildren = viewPager.getAdapter().getCount();
			}
			if (numChildren > 0)
			{
				// Integer division. For example, a width of 400 with 4 pages gives a spacing of
				// 100.
				this.distance = measuredWidth / numChildren;
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		if (viewPager != null && viewPager.getAdapter() != null)
		{
			// The count is read again on every draw, but the spacing still comes from the count
			// seen at the last measure.
			numChildren = viewPager.getAdapter().getCount();

			// A single page, or none, draws no dots.
			if (numChildren > 1 && !isInEditMode())
			{
				int offsetX = scrollOffsetX + viewOffsetX;
				int offsetY = scrollOffsetY + viewOffsetY;

				// Centres the row. For example, with a centre of 200, spacing 100 and 4 pages,
				// startX = 200 - 300/2 = 50, so the dots sit at 50, 150, 250 and 350.
				int startX = offsetX - (distance * (numChildren - 1) / 2);
				int startY = offsetY;
				final int activePage = viewPager.getCurrentItem();
				int x = startX;
				int y = startY;
				for (int i = 0; i < numChildren; i++, x += distance)
				{
					// Draw selected
					Paint drawPaint = (i == activePage) ? selectedPaint : defaultPaint;
					canvas.drawCircle(x, y, radius, drawPaint);
					// The stroke is drawn after the fill so the border stays on top.
					canvas.drawCircle(x, y, radius, strokePaint);
				}
			}
		}
	}

	/** set the stroke color. */
	public void setStrokeColor(int color)
	{
		// No invalidate is called, so the new colour shows at the next redraw.
		this.strokePaint.setColor(color);
	}

	/** set the fill color of the selected dot. */
	public void setSelectedFillColor(int color)
	{
		this.selectedPaint.setColor(color);
	}

	/** set the fill color of the unselected dots. */
	public void setFillColor(int color)
	{
		this.defaultPaint.setColor(color);
	}
	
	public static int convertDIPToPixels(double dipValue)
	{
		// Adding 0.5 before the cast rounds to the nearest pixel; 1 dip at a density of 1.5 gives
		// 2.
		int pixelValue = (int) (dipValue * AppContext.getContext().getResources().getDisplayMetrics().density + 0.5f);
		return pixelValue;
	}
}
