/*
 * Shows a horizontally paged banner carousel that advances on its own on a timer. Images come from
 * one of two places: the repository, looked up by banner or category ids and downloaded first when
 * missing, or the module's own data response. Both paths set images, size the view through
 * applyHeight, attach the pager adapter and then start auto-scroll. Auto-scroll uses a Timer whose
 * task posts scrollRunnable to handler2. Because startAutoScroll always stops first, there is at
 * most one timer and one page listener per view. The visibility and detach callbacks stop or
 * restart it.
 */
package com.cyrolor.framework.nnhomescreens.modularhomescreens.views.banner;

import extensions.CollectionExtensionsKt;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.cyrolor.framework.nnhomescreens.banners.model.Banner;
import com.cyrolor.framework.nnhomescreens.banners.model.Banners;
import com.cyrolor.framework.nnhomescreens.model.BannerModel;
import com.cyrolor.framework.nnhomescreens.modularhomescreens.views.BaseView;
import com.cyrolor.framework.nnviews.imaging.NNPagerIndicators;

import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import lib.framework.core.base.utils.Prefs;
import com.nordevio.orderandpay.R;
import repository.BannerRepository;
import lib.mobile.framework.homescreens.modules.ActionHandler;
import lib.mobile.framework.homescreens.modules.ModuleParent;
import lib.mobile.framework.homescreens.modules.support.DataRequest;
import tracing.ButtonClickListener;
import settings.SettingsManager;

/**
 * Generic class for module of banners
 */

public class BannerModuleView extends BaseView<BannerModel> implements ButtonClickListener {

    public ViewPager viewPager;
    public NNPagerIndicators indicators;
    public List<Banner.Image> images;
    public Timer refreshTimer;
    /**
     * Milliseconds between automatic page moves; also the delay before the first move.
     */
    public int swipeDelay = 0;
    /**
     * Created on the thread that calls startAutoScroll; the timer thread posts scrollRunnable here
     * so page changes run on that thread. stopAutoScroll sets it to null.
     */
    public Handler handler2 = null;
    public Runnable scrollRunnable;

    public BannerModuleView(Context context, ActionHandler actionHandler, ModuleParent moduleListener, String link, int numColumnsPerScreen, int numPadsPerScreen) {
        super(context, actionHandler, moduleListener, link, numColumnsPerScreen, numPadsPerScreen);

        LayoutInflater.from(context).inflate(getLayoutResources(), this);

        viewPager = (ViewPager) findViewById(R.id.banner_viewpager);
        // The pager and indicators stay hidden until setAdapter receives images, so a module
        // without a banner shows nothing.
        viewPager.setVisibility(View.GONE);
        indicators = (NNPagerIndicators) findViewById(R.id.banner_indicators);

        // A setting of -1 falls back to 5000 ms; for example, 3000 gives a three-second swipe and
        // -1 gives five seconds.
        swipeDelay = SettingsManager.getInstance().getInteger("BannerSwipeDelay") ==
                -1 ? 5000 : SettingsManager.getInstance().getInteger("BannerSwipeDelay");
        indicators.setVisibility(View.GONE);
    }

    public int getLayoutResources(){
        return R.layout.banner_module;
    }

    /**
     * Looks up a cached banner by ids. If there is none, it downloads the banner list from
     * BannersUrl and repeats the lookup in the callback. A banner with no images, or a failed
     * download, leaves the view hidden.
     */
    public void init(String... bannerIds) {
        Banner banner = BannerRepository.getInstance().getBanner(bannerIds);
        if (banner == null) {
            BannerRepository.getInstance().downloadBanners(SettingsManager.getInstance().getUrl("BannersUrl"), new BannerRepository.DownloadCallback() {
                @Override
                public void onBannerDownloadResponse(Banners response) {
                    Banner banner = BannerRepository.getInstance().getBanner(bannerIds);
                    if (banner != null && !CollectionExtensionsKt.isNullOrEmpty(banner.getImages())) {
                        init(banner);
                    }
                }

                @Override
                public void onBannerDownloadErrorResponse(Throwable error) {

                }
            });
        } else if (!CollectionExtensionsKt.isNullOrEmpty(banner.getImages())) {
            init(banner);
        }
    }

    public void init(Banner banner) {
        int maxHeight = 0;
        // The tallest image wins; for example, heights 120 and 150 give 150.
        for (Banner.Image image : banner.getImages()) maxHeight = Math.max(maxHeight, image.getHeight());
        int defaultHeight;
        try {
            // Used only when no image reports a height; "150.6" rounds to 151, and a missing or
            // unparsable value gives 0, which applyHeight ignores.
            defaultHeight = Math.round(Float.parseFloat(banner.getHeight()));
        } catch (Exception e) {
            defaultHeight = 0;
        }
        applyHeight(maxHeight == 0 ? defaultHeight : maxHeight, banner.getWidth());
        images = banner.getImages();
        setAdapter(Prefs.url("BannerImageUrl"));
        // Must follow the assignment of images, since startAutoScroll reads images.size().
        startAutoScroll();
    }

    @Override
    public void downloadData(String categoryUrl){
        DataRequest.Builder<BannerModel> builder = DataRequest.init(BannerModel.class);
        builder.url = getDataUrl(categoryUrl);
        builder.responseListener = this;
        builder.errorListener = this;
        builder.module = module;
        // reloadTime is in seconds; for example, 60 becomes an expiration of 60000 ms.
        builder.expirationMilli = TimeUnit.SECONDS.toMillis(reloadTime);
        builder.go();
    }

    public final void applyHeight(int height, String width) {
        // Height is scaled by screen width over the banner's design width, which defaults to 320.
        // For example, a 1080 px screen with width "360" gives ratio 3.0, so height 120 becomes
        // 360 px; a non-numeric width keeps the 320-based ratio of 3.375.
        float ratio = getContext().getResources().getDisplayMetrics().widthPixels / 320.0f;
        try {
            if (!TextUtils.isEmpty(width)) {
                ratio = getContext().getResources().getDisplayMetrics().widthPixels / (float) Integer.valueOf(width);
            }
        } catch (NumberFormatException e) { }
        int scaledHeight = (int) (height * ratio);
        // A zero result leaves the layout height as it is. Otherwise existing params are edited in
        // place, or new full-width params are set when there are none.
        if (scaledHeight > 0) {
            if (getLayoutParams() != null) getLayoutParams().height = scaledHeight;
            else setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, scaledHeight));
        }
    }

    @Override
    public void processButtonClicked(String action) {
        performAction(action);
    }

    public void setAdapter(String imgUrl) {
        if (viewPager != null && images != null && images.size() > 0) {
            // Rewinds to the first page before the adapter for the new list is swapped in.
            viewPager.setCurrentItem(0);
            viewPager.setAdapter(new BannerPagerAdapter(getContext(), images, imgUrl, new ActionHandler() {
                @Override
                public void processAction(String action) {
                    // Taps on a page are routed to this view's performAction.
                    BannerModuleView.this.performAction(action);
                }
            }));
            viewPager.setVisibility(View.VISIBLE);
            // Indicators are shown only for two or more images.
            if (images.size() > 1) {
                indicators.setViewPager(viewPager);
                indicators.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setAspectRatio(double aspectRatio) {
        //dont set the aspect ratio for this view
        this.aspectRatio = 0;
    }

    public final void stopAutoScroll() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer.purge();
            refreshTimer = null;
        }
        if (handler2 != null) {
            handler2.removeCallbacks(scrollRunnable);
            handler2 = null;
        }
        // Also removes the listener that startAutoScroll adds, so repeated starts never stack
        // listeners.
        viewPager.clearOnPageChangeListeners();
    }

    public final void startAutoScroll() {
        // Cancels any running timer first so only one is active.
        stopAutoScroll();
        final int itemCount = images.size();
        handler2 = new Handler();
        scrollRunnable = new Runnable() {
            public void run() {
                int currentItem = viewPager.getCurrentItem();
                // Wraps to page 0 from the last image, or when the adapter is missing or shorter;
                // for example, with three images page 2 moves to 0 and page 1 moves to 2.
                if (currentItem == itemCount - 1 || viewPager.getAdapter() == null || currentItem >= viewPager.getAdapter().getCount() - 1) {
                    viewPager.setCurrentItem(0, true);
                } else {
                    viewPager.setCurrentItem(currentItem + 1, true);
                }
            }
        };

        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread. Copying the fields into locals stops a concurrent
                // stopAutoScroll from nulling them between the check and the post.
                Handler handler = handler2;
                Runnable rnble = scrollRunnable;
                if (handler != null && rnble != null) {
                    handler.post(rnble);
                }
            }
        }, swipeDelay, swipeDelay);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Any scroll, including an automatic one, restarts the timer so the next move
                // counts from the latest movement; the restart also replaces this listener.
                stopAutoScroll();
                startAutoScroll();
            }

            @Override
            public void onPageSelected(int position) {
                if (indicators != null) indicators.setSelectedPosition(position);
            }

            @Override public void onPageScrollStateChanged(int state) {}
        });
    }

    public void setBanner(String ...categoryIds) {
        // init downloads the banners when none are cached for these ids.
        if (categoryIds != null) {
            init(categoryIds);
        }
    }

    @Override
    public void bindViews(BannerModel response) {
        // Category ids take precedence and go through the repository. Without them the inline
        // images are used, and with neither the module removes itself.
        if (response != null && !CollectionExtensionsKt.isNullOrEmpty(response.getCategoryIds())) {
            setBanner(response.getCategoryIds().toArray(new String[response.getCategoryIds().size()]));
        } else if (response != null && !CollectionExtensionsKt.isNullOrEmpty(response.getImages())) {
            images = response.getImages();
            int moduleHeight = 0;
            for (Banner.Image image : images) {
                moduleHeight = Math.max(moduleHeight, image.getHeight());
            }
            // Sorted with Banner.ImagePriorityComparator before the adapter is built, so page
            // order follows that comparator.
            Collections.sort(images, new Banner.ImagePriorityComparator());
            // No design width is passed, so the 320 baseline ratio applies.
            applyHeight(moduleHeight, null);
            // BannerModuleImageUrl is read with the BannerImageUrl value as the second argument.
            String imageUrl = Prefs.url("BannerModuleImageUrl", Prefs.url("BannerImageUrl"));
            setAdapter(imageUrl);
            startAutoScroll();
        } else {
            removeSelf();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer and any pending posts once the view leaves the window.
        stopAutoScroll();
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        switch (visibility) {
            case View.VISIBLE:
                // A single image never auto-scrolls, while hiding the view always stops it.
                if (images != null && images.size() > 1) {
                    startAutoScroll();
                }
                break;
            case View.INVISIBLE:
            case View.GONE:
                stopAutoScroll();
                break;
        }
    }

}
