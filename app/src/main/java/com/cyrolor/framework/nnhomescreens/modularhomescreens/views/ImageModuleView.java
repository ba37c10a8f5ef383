/*
 * Shows a single image module with tappable hotspot buttons laid over it. downloadData fetches
 * HotspotData from the module's data URL. bindViews then picks either the plain image URL or, when
 * images are present, the first filtered image's hotspot URL, with that image's own URL as a
 * fallback. Each bind stores a reversed copy of the actions and calls onSizeChanged, which clears
 * old buttons and posts the creation of one transparent button per action, placed by percentages
 * of the view's size. A failed image load falls back once to the default URL and otherwise removes
 * the module.
 */
package com.cyrolor.framework.nnhomescreens.modularhomescreens.views;

import extensions.CollectionExtensionsKt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;

import com.cyrolor.framework.nnhomescreens.model.Action;
import com.cyrolor.framework.nnhomescreens.model.HotspotData;
import com.cyrolor.framework.nnhomescreens.model.HotspotData.Image;
import com.cyrolor.framework.nnviews.imaging.NNImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import lib.framework.core.base.utils.Prefs;
import lib.mobile.framework.core.content.ContentFilter;
import com.nordevio.orderandpay.R;
import lib.mobile.framework.homescreens.modules.ActionHandler;
import lib.mobile.framework.homescreens.modules.ModuleParent;
import tracing.ButtonClickListener;
import lib.mobile.framework.homescreens.modules.support.DataRequest;

public class ImageModuleView extends BaseView<HotspotData> implements ButtonClickListener {
    public NNImageView imageView;
    public List<Action> actions;
    /**
     * URL of the last image that loaded successfully; used to skip the placeholder and fade when
     * the same image is loaded again, as on an auto-reload.
     */
    public String loadedUrl;


    public ImageModuleView(Context context, ActionHandler actionHandler, ModuleParent parent, String urlTemplate, int layoutRes, int loaderId) {
        super(context, actionHandler, parent, urlTemplate, layoutRes, loaderId);
        LayoutInflater.from(context).inflate(R.layout.module_image, this, true);

        imageView = (NNImageView) findViewById(R.id.module_image);
        if (imageView == null) {
            // The layout must supply this image view, because both image loading and button
            // placement depend on it.
            throw new IllegalStateException("Layout should provide a ImageView with ID `module_image`");
        }
    }

    @Override
    public void setAspectRatio(double aspectRatio) {
        // Always passes 0, so the module's aspect ratio is ignored and onMeasure keeps the height
        // the parent gives.
        super.setAspectRatio(0);
    }

    public final void loadImage(String url, String defaultUrl) {

        RequestCreator imageRequest = Picasso.with(getContext())
                .load(url);

        // For the same URL as the last success, the image loads without a placeholder or fade so a
        // refresh does not flash.
        if (url.equals(loadedUrl)) {
            imageRequest.noPlaceholder().noFade();
        }

        imageRequest.into(imageView, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                loadedUrl = url;
            }

            @Override
            public void onError() {
                // The fallback call passes an empty default, so a failing fallback reaches the
                // else branch and removes the module instead of retrying forever.
                if (!TextUtils.isEmpty(defaultUrl)) {
                    loadImageFor(ImageModuleView.this, defaultUrl, "");
                    return;
                } else {
                    removeSelf();
                }
            }
        });
    }

    public static void loadImageFor(ImageModuleView view, String url, String defaultUrl) {
        view.loadImage(url, defaultUrl);
    }

    @Override
    public void bindViews(HotspotData response) {
        // Without an image list, the response's own imageUrl and actions are used; with one, only
        // the first image left after content filtering is shown.
        if (CollectionExtensionsKt.isNullOrEmpty(response.getImages())) {
            if (!TextUtils.isEmpty(response.getImageUrl())) {
                String imageUrl = response.getImageUrl();
                actions = new ArrayList<>(response.getActions());
                // Reversed on a copy, so the model's list keeps its order; the first action is then
                // added last and sits on top where buttons overlap.
                Collections.reverse(actions);
                // Calls onSizeChanged with the current size so buttons for the new actions are
                // rebuilt now rather than on the next real size change; before the view has a
                // width and height this adds nothing.
                onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());

                loadImage(imageUrl, "");
            } else {
                removeSelf();
            }
        } else {
            List<Image> images = ContentFilter.getInstance().filterContent(response.getImages());
            if (CollectionExtensionsKt.isNullOrEmpty(images)) {
                removeSelf();
            } else {
                Image image = images.get(0);

                // The hotspot URL comes from the ImageHotspotUrl preference with {ID} replaced by
                // the image id; the image's own URL becomes the fallback if that load fails.
                String hotspotUrl = Prefs.url("ImageHotspotUrl").replace("{ID}",image.getImageId());
                String defaultUrl = image.getImageUrl();
                actions = new ArrayList<>(image.getActions());
                Collections.reverse(actions);
                onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());

                loadImage(hotspotUrl, defaultUrl);
            }
        }
    }

    @Override
    public void downloadData(String data) {
        DataRequest.Builder<HotspotData> request = DataRequest.init(HotspotData.class);
        request.url = getDataUrl(data);
        request.responseListener = this;
        request.errorListener = this;
        request.module = module;
        // The request's cache expiry matches the reload interval, converted from seconds.
        request.expirationMilli = TimeUnit.SECONDS.toMillis(reloadTime);
        request.go();
    }

    @Override
    public void processButtonClicked(String action) {
        performAction(action);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // clear out any old actions still hanging around...
        if (actions != null) removeViews(1, getChildCount() - 1);

        if (actions == null || actions.isEmpty() || w <= 0 || h <= 0) {
            return;
        }

        String message = "onSizeChanged() called with: w = [" + w + "], h = [" + h + "], oldw = [" + oldw + "], oldh = [" + oldh + "]";

        Handler handler = new Handler();
        // Buttons are created in a posted task, after the current call has returned.
        handler.post(() -> {

            Context context = getContext();
            for (Action action : actions) {
                Button actionButton = new Button(context);
                // The pressed, focused and selected states show the image_pressed colour;
                // otherwise the button is transparent so only the image shows.
                try {
                    StateListDrawable background = new StateListDrawable();
                    ColorDrawable pressed = new ColorDrawable(context.getResources().getColor(R.color.image_pressed));
                    ColorDrawable notPressed = new ColorDrawable(Color.TRANSPARENT);
                    background.addState(new int[]{android.R.attr.state_pressed}, pressed);
                    background.addState(new int[]{android.R.attr.state_focused}, pressed);
                    background.addState(new int[]{android.R.attr.state_selected}, pressed);
                    background.addState(new int[]{}, notPressed);

                    actionButton.setBackground(background);

                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }

                actionButton.setOnClickListener(v -> processButtonClicked(action.getAction()));
                // For example, actionX 25 and actionWidth 50 on a 400 px wide view give a button
                // at x 100 that is 200 px wide.
                float left = (float) action.getActionX();
                float top = (float) action.getActionY();
                float width = (float) action.getActionWidth();
                float height = (float) action.getActionHeight();

                // action positions and sizes are percentages of this view's size
                int x = (int) (left / 100f * getWidth());
                int y = (int) (top / 100f * getHeight());
                int w2 = (int) (width / 100f * getWidth());
                int h2 = (int) (height / 100f * getHeight());

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(w2, h2);
                actionButton.setX(x);
                actionButton.setY(y);

                // Buttons are added after the image, so they are drawn above it.
                addView(actionButton, params);

            }

        });
    }




}
