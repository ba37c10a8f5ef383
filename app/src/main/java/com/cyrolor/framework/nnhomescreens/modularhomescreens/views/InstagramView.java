/*
 * Loads a ScrollModel from the module's data URL, then fills a title, an optional action button
 * and a horizontal row of images, where a tap on an image or the button sends its action through
 * performAction. downloadData registers this view as both the response and error listener, so
 * BaseView.onResponse caches the model and posts bindViews, while a download error or an empty
 * list removes the module from its parent. The adapter is created once in the constructor, and
 * each bind only swaps its list. placeholderRes and errorRes pick optional images for every item
 * request, with 0 meaning none.
 */
package com.cyrolor.framework.nnhomescreens.modularhomescreens.views;

import extensions.CollectionExtensionsKt;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrolor.framework.nnhomescreens.modularhomescreens.model.ScrollModel;
import com.cyrolor.framework.nnviews.imaging.NNImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.squareup.picasso.RequestCreator;
import com.nordevio.orderandpay.R;
import lib.mobile.framework.homescreens.modules.ActionHandler;
import lib.mobile.framework.homescreens.modules.ItemSpacingDecoration;
import lib.mobile.framework.homescreens.modules.ModuleParent;
import lib.mobile.framework.homescreens.modules.support.DataRequest;

/**
 * Horizontal strip of images with a title and an optional secondary button.
 */
public class InstagramView extends BaseView<ScrollModel> {
    public TextView titleView;
    public TextView buttonView;
    public RecyclerView listView;
    public ItemAdapter adapter;
    /**
     * 0 means no placeholder is requested; errorRes below follows the same rule for the error
     * image.
     */
    public int placeholderRes = 0;
    public int errorRes = 0;

    public InstagramView(Context context, ActionHandler actionHandler, ModuleParent parent, String urlTemplate, int layoutRes, int loaderId) {
        super(context, actionHandler, parent, urlTemplate, layoutRes, loaderId);

        // With attachToRoot true the layout's children are added to this FrameLayout, so the
        // lookups below find them inside this view.
        final View view = LayoutInflater.from(context).inflate(R.layout.module_instagram, this, true);
        titleView = (TextView) view.findViewById(R.id.instagram_title);
        buttonView = (TextView) view.findViewById(R.id.instagram_button);
        listView = (RecyclerView) view.findViewById(R.id.instagram_list);
        // Items scroll sideways in one row.
        listView.addItemDecoration(new ItemSpacingDecoration(6,0,6,0));
        listView.setLayoutManager(new LinearLayoutManager(getContext(),RecyclerView.HORIZONTAL, false));
        // Must come after listView is found, since the adapter is attached to it here.
        setupAdapter();
    }

    public void setupAdapter() {
        this.adapter = new InstagramView.ItemAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public void downloadData(String url) {
        DataRequest.Builder<ScrollModel> request = DataRequest.init(ScrollModel.class);
        request.url = getDataUrl(url);
        request.responseListener = this;
        request.errorListener = this;
        request.module = module;
        // The data request's cache lifetime follows reloadTime, e.g. 60 seconds gives 60,000 ms.
        request.expirationMilli = TimeUnit.SECONDS.toMillis(reloadTime);
        request.go();
    }

    @Override
    public void bindViews(final ScrollModel model) {
        // A null or empty list removes the module instead of showing an empty strip.
        if (CollectionExtensionsKt.isNullOrEmpty(model.getList())) {
            removeSelf();
            return;
        }
        // The title is set from the model on every bind, even when the button below is left
        // unchanged.
        titleView.setText(model.getTitle());
        adapter.setItems(model.getList());

        // The button is wired only when both action and title are present; otherwise it keeps any
        // earlier text and listener.
        if (!TextUtils.isEmpty(model.getSecondaryButtonAction()) && !TextUtils.isEmpty(model.getSecondaryButtonTitle())) {
            buttonView.setText(model.getSecondaryButtonTitle());
            buttonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InstagramView.this.performAction(model.getSecondaryButtonAction());
                }
            });
        }
    }

    public class ItemAdapter extends RecyclerView.Adapter<InstagramView.ItemHolder> {
        public List<ScrollModel.Item> items;

        public ItemAdapter() {
            this.items = new ArrayList<>();
        }

        /**
         * Keeps a reference to the model's list rather than a copy, and notifyDataSetChanged
         * rebinds every visible holder.
         */
        public void setItems(List<ScrollModel.Item> items) {
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public InstagramView.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each holder gets a fresh NNImageView built in code rather than from a layout.
            View imageView = new NNImageView(parent.getContext());
            // Items are squares sized to the list's height at creation time.
            ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(listView.getHeight(),listView.getHeight());
            imageView.setLayoutParams(params);
            return new InstagramView.ItemHolder(imageView);
        }

        @Override
        public void onBindViewHolder(InstagramView.ItemHolder holder, int position) {

            final ScrollModel.Item item = items.get(position);
            // The placeholder, error and fit settings below are applied to the fetcher's request
            // after load and before fetch, so they take effect on this item's request.
            NNImageView.ImageLoader builder = NNImageView.init(holder.imageView);
            builder.load(item.getImageURL());
            // The placeholder is applied only when nonzero and a request exists; it throws if the
            // request already has a conflicting one.
            Object placeholderRes1 = placeholderRes;
            if (placeholderRes1 instanceof Integer && ((Integer)placeholderRes1) != 0) {
                int res = (Integer) placeholderRes1;
                RequestCreator request = builder.fetcher.getRequest();
                if (request != null) {
                    request.placeholder(res);
                }
            } else if (placeholderRes1 instanceof Drawable) {
                Drawable dr = (Drawable) placeholderRes1;
                RequestCreator request = builder.fetcher.getRequest();
                if (request != null) {
                    request.placeholder(dr);
                }
            }

            // An error image is set only when one is configured and a request exists.
            Object errorRes1 = errorRes;
            if (errorRes1 instanceof Integer && ((Integer)errorRes1) != 0) {
                int res = (Integer) errorRes1;
                RequestCreator request = builder.fetcher.getRequest();
                if (request != null) {
                    request.error(res);
                }
            } else if (errorRes1 instanceof Drawable) {
                Drawable dr = (Drawable) errorRes1;
                RequestCreator request = builder.fetcher.getRequest();
                if (request != null) {
                    request.error(dr);
                }
            }
            // The request is looked up again here, so fit is skipped when the fetcher has no
            // request.
            RequestCreator request = builder.fetcher.getRequest();
            if (request != null) {
                // Set on every request before fetch.
                request.fit();
            }

            builder.fetch();
            // The listener is set again on every bind, so a recycled holder triggers the action of
            // the item it now shows rather than an earlier one.
            holder.imageView.setOnClickListener(v -> performAction(item.getAction()));
        }

        @Override
        public int getItemCount() {
            // setItems stores whatever list it is given, so null counts as empty.
            if (CollectionExtensionsKt.isNullOrEmpty(items)) {
                return 0;
            } else {
                // E.g. a list of 5 items gives 5 holders in the row.
                return items.size();
            }
        }

    }

    /**
     * Static, so a holder keeps no reference to the outer view; it only casts and stores the image
     * view it wraps.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        public NNImageView imageView;

        public ItemHolder(View itemView) {
            super(itemView);
            // Holders must wrap an NNImageView, as onCreateViewHolder creates.
            this.imageView = (NNImageView) itemView;
        }
    }
}
