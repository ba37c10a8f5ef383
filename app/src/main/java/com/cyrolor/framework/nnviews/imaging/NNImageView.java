/*
 * Wraps ImageView with an ImageLoader that forwards a URL and an optional listener to an
 * ImageFetcher, which does the fetching. Both constructors create the loader, so setImageUrl can
 * pass any non-empty URL through load and then fetch.
 */
package com.cyrolor.framework.nnviews.imaging;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import styleable.StyleableAttributes;

public class NNImageView extends ImageView
{
	public ImageLoadListener callback;
	public ImageLoader loader;

	public NNImageView(Context context)
	{
		super(context);
		initAttributes(null);
	}

	public NNImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initAttributes(attrs);
	}

	/**
	 * Creates the loader whether or not attributes were supplied.
	 */
	public final void initAttributes(AttributeSet attrSet)
	{
		if (attrSet != null)
		{
			TypedArray ta = getContext().obtainStyledAttributes(attrSet, StyleableAttributes.imageView);
			ta.getBoolean(0, false);
			ta.recycle();
		}
		loader = init(this);
	}

	public static ImageLoader init(NNImageView view)
	{
		return new ImageLoader(view);
	}

	public void setImageUrl(String url)
	{
		if (loader != null)
		{
			if(!TextUtils.isEmpty(url))
			{
				loader.load(url).fetch();
			}
		}
	}

	public static class ImageLoader
	{

		public NNImageView imageView;
		public ImageFetcher fetcher;

		public ImageLoader(NNImageView view)
		{
			this.imageView = view;
			fetcher = new ImageFetcher(view);
		}

		/**
		 * A null callback is ignored, keeping any listener set earlier; a non-null one is stored
		 * on both the view and the fetcher.
		 */
		public ImageLoader setCallback(ImageLoadListener callback)
		{
			if (imageView != null)
			{
				if (callback != null)
				{
					imageView.callback = callback;
					fetcher.setCallback(callback);
				}

			}
			return this;
		}

		public ImageLoader fetch()
		{
			fetcher.fetch();
			return this;
		}

		/**
		 * An empty URL is not passed to the fetcher, and the call still returns this for chaining.
		 */
		public ImageLoader load(String url)
		{
			if (!TextUtils.isEmpty(url))
			{
				fetcher.setImageUrl(url);
			}
			return this;
		}
	}

	public interface ImageLoadListener
	{
		void onImageDownloaded();
		void onImageDownloadFailed();
	}

}
