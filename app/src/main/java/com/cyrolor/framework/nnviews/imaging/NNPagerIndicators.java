/*
 * Lays out a horizontal row of NNCircleImageView dots that marks the current page of a ViewPager
 * or of a fixed count. Styling fields come from XML attributes or setters, and createIndicators
 * rebuilds the dots from them, giving the dot at selectedPosition the selected style and sizing
 * this layout to fit. setSelectedPosition restyles only the old and new dots, and the page-change
 * listener built by PageAnimations is given this view. pageChangeAnimation decides which styles
 * also resize dots. Setters only store values, which take effect on the next rebuild or restyle.
 */
package com.cyrolor.framework.nnviews.imaging;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.nordevio.orderandpay.R;

import java.util.ArrayList;
import java.util.List;

import maths.MathUtils;

import utils.DisplayUtils;

import animations.PageAnimations;

import styleable.StyleableAttributes;

public class NNPagerIndicators extends LinearLayout
{
	public int selectedPosition = 0;

	public int spacing;
	public int radius;
	public int selectedRadius;
	public int fillColor;
	public int strokeColor;
	public int strokeWidth;
	public boolean shadowEnabled = false;
	public float alpha;

	public ViewPager viewPager;
	/**
	 * -1 means no fixed count; attaching a ViewPager sets it back to -1.
	 */
	public int totalCount = -1;

	public int selectedFillColor;
	public int selectedStrokeColor;
	public float selectedAlpha;
	public int radiusIncreasePercentage;

	public int pageChangeAnimation;

	public List<NNCircleImageView> indicators;

	public NNPagerIndicators(Context context)
	{
		this(context, null);
	}

	/**
	 * The style arguments are ignored; every constructor ends in the two-argument one.
	 */
	public NNPagerIndicators(Context context, AttributeSet attrs, int defStyleAttr)
	{
		this(context, attrs);
	}

	public NNPagerIndicators(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
	{
		this(context, attrs);
	}

	public NNPagerIndicators(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		this.setOrientation(HORIZONTAL);

		// In edit mode or without attributes, every field keeps its Java default, so radius,
		// spacing, colours and alpha stay 0 unless set later.
		if (isInEditMode())
		{
			LayoutInflater.from(getContext()).inflate(R.layout.item_page_indicators_preview, this, true);
		}
		else if (attrs != null)
		{
			TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttributes.pagerIndicators);
			spacing = ta.getDimensionPixelSize(9, DisplayUtils.convertDpToPixel(2));
			radius = ta.getDimensionPixelSize(3, DisplayUtils.convertDpToPixel(5));
			fillColor = ta.getColor(1, Color.WHITE);
			strokeColor = ta.getColor(10, Color.BLACK);
			strokeWidth = ta.getDimensionPixelSize(11, DisplayUtils.convertDpToPixel(1));
			shadowEnabled = ta.getBoolean(2, false);
			alpha = ta.getFloat(0, 255.0F);
			selectedFillColor = ta.getColor(6, Color.RED);
			selectedStrokeColor = ta.getColor(8, strokeColor);
			selectedAlpha = ta.getFloat(4, alpha);
			radiusIncreasePercentage = ta.getInteger(7, 0);
			ta.recycle();
		}

		// Computed once from the current percentage and radius. setRadius does not refresh it, so
		// call setRadiusIncreasePercentage after changing the radius.
		selectedRadius = MathUtils.multiplyDivideAdd(radiusIncreasePercentage, radius, 100, radius);
	}

	/**
	 * A page count from an attached adapter wins, then a fixed count, otherwise 0.
	 */
	public int getAdapterCount()
	{
		if (viewPager != null && viewPager.getAdapter() != null)
		{
			return viewPager.getAdapter().getCount();
		}
		else if (totalCount != -1)
		{
			return totalCount;
		}
		else
		{
			return 0;
		}
	}

	public void setViewPager(final ViewPager viewPager)
	{
		// With fewer than two pages or no adapter, the row is cleared instead of showing a single
		// dot. Each accepted call adds one more listener, and setPageChangeAnimation is what
		// clears them.
		if (viewPager != null && viewPager.getAdapter() != null && viewPager.getAdapter().getCount() >= 2)
		{
			this.viewPager = viewPager;
			this.totalCount = -1;
			viewPager.addOnPageChangeListener(PageAnimations.getAnimatedOnPageChangeListener(this, pageChangeAnimation));
			createIndicators();
		}
		else
		{
			removeAllViews();
		}
	}

	/**
	 * Same two-page minimum as setViewPager; a count of 1 or less clears the row.
	 */
	public void initWithTotalCount(int totalCount)
	{
		if (totalCount > 1)
		{
			this.totalCount = totalCount;
			this.viewPager = null;
			createIndicators();
		}
		else
		{
			removeAllViews();
		}
	}

	/**
	 * Needs at least one page, which callers guarantee by requiring two. It also needs layout
	 * params on this view, so the view must be inflated or attached first.
	 */
	public final void createIndicators()
	{
		removeAllViews();
		indicators = new ArrayList<>();
		for (int i = 0; i < getAdapterCount(); i++)
		{
			NNCircleImageView view = new NNCircleImageView(getContext(), radius);
			if (i == selectedPosition)
			{
				applySelectedStyle(view);
			}
			else
			{
				applyNormalStyle(view);
			}

			indicators.add(view);

			LinearLayout.LayoutParams params;
			// addView converts the child's plain ViewGroup.LayoutParams into
			// LinearLayout.LayoutParams, which is why the cast below holds only after adding.
			this.addView(view);

			params = (LayoutParams) view.getLayoutParams();
			params.gravity = Gravity.CENTER;
			view.setLayoutParams(params);

			// Every dot except the last gets a right margin equal to spacing.
			if (i != getAdapterCount() - 1)
			{
				ViewGroup.MarginLayoutParams margins = (MarginLayoutParams) view.getLayoutParams();
				margins.setMargins(0, 0, spacing, 0);
				view.setLayoutParams(margins);
			}
		}

		// Width assumes each dot is as wide as the first plus spacing, so 3 dots of 11 px with 2
		// px spacing give 39 px. Height adds selectedRadius to the first dot's height to leave
		// room for an enlarged selected dot.
		int itemWidth = indicators.get(0).getLayoutParams().width + this.spacing;
		int fullWidth = getAdapterCount() * itemWidth;
		int fullHeight = indicators.get(0).getLayoutParams().height + selectedRadius;

		ViewGroup.LayoutParams params = getLayoutParams();
		params.width = fullWidth;
		params.height = fullHeight;
		this.setGravity(Gravity.CENTER);
		this.setLayoutParams(params);
	}

	/**
	 * Only mode 0 resets the radius here; in other modes the dot keeps its current size.
	 */
	public final void applyNormalStyle(NNCircleImageView view)
	{
		if (pageChangeAnimation == 0)
		{
			view.setRadius(radius);
		}

		view.setFillColor(fillColor);
		view.setStrokeColor(strokeColor);
		view.setStrokeWidth(strokeWidth);
		view.setAlpha(alpha);

		if (shadowEnabled)
		{
			view.enableShadow();
		}
	}

	public final void applySelectedStyle(NNCircleImageView view)
	{
		// Modes 0 and 1 enlarge the selected dot; with -1, set by setPageChangeListener, the
		// radius is never touched.
		if (pageChangeAnimation == 0 || pageChangeAnimation == 1)
		{
			view.setRadius(getSelectedRadius());
		}
		view.setFillColor(selectedFillColor);
		view.setStrokeColor(selectedStrokeColor);
		view.setStrokeWidth(strokeWidth);
		view.setAlpha(selectedAlpha);
		if (shadowEnabled)
		{
			view.enableShadow();
		}
	}

	/**
	 * Stores the alpha for unselected dots only. It overloads View.setAlpha(float) and does not
	 * change this layout's own opacity.
	 */
	public void setAlpha(int alpha)
	{
		this.alpha = alpha;
	}

	public int getSelectedPosition()
	{
		return selectedPosition;
	}

	/**
	 * The parameter shadows the field, so this.selectedPosition still holds the old position: that
	 * dot is restyled as normal, then the new one as selected, and the field is updated last.
	 * Out-of-range indexes skip restyling but are still stored.
	 */
	public void setSelectedPosition(int selectedPosition)
	{
		selectedPosition = getActualPosition(selectedPosition);
		List<NNCircleImageView> indicators = getIndicators();
		if (indicators != null)
		{
			if (indicators.size() > this.selectedPosition)
			{
				this.applyNormalStyle(indicators.get(this.selectedPosition));
			}
			if (indicators.size() > selectedPosition)
			{
				this.applySelectedStyle(indicators.get(selectedPosition));
			}
		}
		this.selectedPosition = selectedPosition;
	}

	/**
	 * Identity mapping that a subclass can override to translate positions before styling.
	 */
	public int getActualPosition(int selected)
	{
		return selected;
	}

	public int getRadius()
	{
		return radius;
	}

	public void setRadius(int radius)
	{
		this.radius = radius;
	}

	public int getSelectedRadius()
	{
		return selectedRadius;
	}

	public void setSelectedRadius(int selectedRadius)
	{
		this.selectedRadius = selectedRadius;
	}

	public void setSelectedStrokeColor(int selectedStrokeColor)
	{
		this.selectedStrokeColor = selectedStrokeColor;
	}

	public void setStrokeColor(int color)
	{
		this.strokeColor = color;
	}

	public void setFillColor(int fillColor)
	{
		this.fillColor = fillColor;
	}

	public void setSpacing(int spacing)
	{
		this.spacing = spacing;
	}

	public void setShadow(boolean enabled)
	{
		this.shadowEnabled = enabled;
	}

	public List<NNCircleImageView> getIndicators()
	{
		return indicators;
	}

	public void setSelectedFillColor(int selectedFillColor)
	{
		this.selectedFillColor = selectedFillColor;
	}

	public void setSelectedAlpha(int selectedAlpha)
	{
		this.selectedAlpha = selectedAlpha;
	}

	/**
	 * Replaces every listener on the attached pager, including ones added elsewhere, and sets mode
	 * -1 so styling no longer resizes dots; without a pager only the mode changes.
	 */
	public void setPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener)
	{
		pageChangeAnimation = -1;
		if (viewPager != null)
		{
			viewPager.clearOnPageChangeListeners();
			viewPager.addOnPageChangeListener(onPageChangeListener);
		}
	}

	public void setStrokeWidth(int strokeWidth)
	{
		this.strokeWidth = strokeWidth;
	}

	public void setRadiusIncreasePercentage(int radiusIncreasePercentage)
	{
		this.radiusIncreasePercentage = radiusIncreasePercentage;
		selectedRadius = MathUtils.multiplyDivideAdd(radiusIncreasePercentage, radius, 100, radius);
	}

	/**
	 * Changes the mode and, if a pager is attached, swaps all its listeners for one new animated
	 * listener. Dots already built keep their sizes until they are restyled.
	 */
	public void setPageChangeAnimation(int pageChangeAnimation)
	{
		this.pageChangeAnimation = pageChangeAnimation;
		if (viewPager != null)
		{
			viewPager.clearOnPageChangeListeners();
			viewPager.addOnPageChangeListener(PageAnimations.getAnimatedOnPageChangeListener(this, pageChangeAnimation));
		}
	}
}
