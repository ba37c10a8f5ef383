package com.cyrolor.framework.nnviews.imaging;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

/** Loads an NNImageView's image from its URL and tells the view's listener how it went. */
public class ImageFetcher
{
	private final NNImageView view;
	private NNImageView.ImageLoadListener callback;
	private String imageUrl;

	public ImageFetcher(NNImageView view)
	{
		this.view = view;
	}

	public void setCallback(NNImageView.ImageLoadListener callback)
	{
		this.callback = callback;
	}

	public void setImageUrl(String imageUrl)
	{
		this.imageUrl = imageUrl;
	}

	public void fetch()
	{
		if (imageUrl == null) return;
		Picasso.with(view.getContext()).load(imageUrl).into(view, new Callback()
		{
			@Override
			public void onSuccess()
			{
				if (callback != null) callback.onImageDownloaded();
			}

			@Override
			public void onError()
			{
				if (callback != null) callback.onImageDownloadFailed();
			}
		});
	}
}
