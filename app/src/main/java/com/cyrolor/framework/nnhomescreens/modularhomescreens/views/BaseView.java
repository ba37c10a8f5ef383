/*
 * Base for homescreen module views. onBind copies a module's settings, shows a loader, and then
 * either downloads data through the subclass's downloadData or reposts a cached response,
 * refetching when the reload interval has passed. Results come back through onResponse, which
 * stores them, stamps the load time and posts a BindResponseRunnable. Errors make the module ask
 * its parent container to remove it by id. An optional repeating reload runs on the shared
 * handler, which is cleared on each bind and on detach, and onMeasure derives height from width
 * whenever an aspect ratio above zero is set.
 */
package com.cyrolor.framework.nnhomescreens.modularhomescreens.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cyrolor.framework.nnhomescreens.modularhomescreens.model.HomescreenLayout;

import java.util.concurrent.TimeUnit;

import lib.mobile.framework.core.events.HomescreenActionButtonEvent;
import com.nordevio.orderandpay.R;
import lib.mobile.framework.homescreens.modules.ActionHandler;
import lib.mobile.framework.homescreens.modules.BindableModule;
import lib.mobile.framework.homescreens.modules.ModuleContainer;
import lib.mobile.framework.homescreens.modules.ModuleParent;
import lib.mobile.framework.homescreens.modules.callbacks.BindResponseRunnable;
import lib.mobile.framework.network.listeners.ErrorListener;
import lib.mobile.framework.network.listeners.ResponseListener;

public abstract class BaseView<T> extends FrameLayout implements BindableModule, ResponseListener<T>, ErrorListener {

    public static final String TAG = BaseView.class.getSimpleName();
    public String urlTemplate;
    public ActionHandler actionHandler;
    public ModuleParent parent;
    /**
     * Handler shared by the reload cycle; clearing its callbacks cancels any pending reload.
     */
    public final Handler handler = new Handler();
    public int reloadTime;
    public boolean autoReload;
    public double aspectRatio;
    public String data;
    public int layoutRes = -1;
    public int loaderId = -1;
    public View loaderView;
    public T response;
    public int moduleId = -1;
    public HomescreenLayout.HomescreenModule module;
    /**
     * Stays -1 until the first response arrives; combined with reloadTime to decide whether a
     * cached response has expired.
     */
    public long lastLoadTime = -1;

    public boolean localModule = false;

    public void setLocalModule(boolean local) {
        localModule = local;
    }

    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, ActionHandler actionHandler, ModuleParent parent, String urlTemplate, int layoutRes, int loaderId) {
        this(context);
        this.parent = parent;
        this.actionHandler = actionHandler;
        this.urlTemplate = urlTemplate;
        this.layoutRes = layoutRes;
        this.loaderId = loaderId;
        setAspectRatio(1);
    }

    @Override
    public void onBind(HomescreenLayout.HomescreenModule module) {
        if(handler!=null) {
            // Drops any reload scheduled by a previous bind, so a rebound view does not run two
            // cycles.
            handler.removeCallbacksAndMessages(null);
        }
        this.module = module;
        this.module.getAction();
        reloadTime = module.getReloadTime();
        autoReload = module.isAutoReload();
        setAspectRatio(module.getAspectRatio());
        this.data = module.getData();

        // Modules of type "spacing" skip the loader, downloading and reloading entirely.
        if (!"spacing".equals(module.getType())) {
            displayLoader();

            // A fresh download is needed for local modules, when nothing is cached yet, or when
            // the view is now bound to a different module id; otherwise the cached response is
            // posted at once.
            if (localModule || response == null || moduleId != module.getId()) {
                moduleId = module.getId();
                startLoading();
                downloadData(data);
            } else {
                new Handler().post(new BindResponseRunnable(this, response));

                // Despite the name, this is when the cached data expires: lastLoadTime 1000 ms and
                // reloadTime 30 give 31000, so a refetch starts once the clock passes 31000.
                long timeSinceLastRequest = lastLoadTime + TimeUnit.SECONDS.toMillis(reloadTime);

                if (timeSinceLastRequest < System.currentTimeMillis()) {
                    downloadData(data);
                }
            }

            // The first reload is posted even when reloadTime is 0, with no delay; the runnable
            // itself only reschedules while reloadTime is above 0.
            if (autoReload && handler != null) {
                handler.postDelayed(reloadRunnable, TimeUnit.SECONDS.toMillis(reloadTime));
            }
        }

    }

    public void displayLoader() {
        // The generic module_loader layout is only added when layoutRes or loaderId is 0; with the
        // default -1 values this returns without adding anything.
        if (layoutRes != 0 && loaderId != 0) {
            return;
        }

        if (loaderView == null) {
            loaderView = LayoutInflater.from(getContext()).inflate(R.layout.module_loader, this, false);
            addView(loaderView);
        }
    }

    public abstract void downloadData(String data);

    public abstract void bindViews(T model);

    public String getDataUrl(String dataUrl) {
        // Any value beginning with "http", https included, is used as is; anything else is
        // substituted into urlTemplate. A null dataUrl throws here.
        if (dataUrl.startsWith("http")) {
            // if the data is already a URL then return it.
            return dataUrl;
        }

        // trust that there will be a {REPLACE} in the URL template...
        return urlTemplate.replace("{REPLACE}", dataUrl);
    }

    /**
     * Reloads the module's data and reschedules itself every reloadTime seconds while autoReload
     * stays true and reloadTime is positive.
     */
    public final Runnable reloadRunnable = new Runnable() {
        @Override
        public void run() {
            downloadData(data);

            if (autoReload && reloadTime > 0) {
                handler.postDelayed(reloadRunnable, TimeUnit.SECONDS.toMillis(reloadTime));
            }
        }
    };

    @Override
    public void onResponse(T response) {
        // Caching the response and its time lets a later onBind of the same module reuse it and
        // check whether it has expired.
        this.response = response;
        lastLoadTime = System.currentTimeMillis();
        new Handler().post(new BindResponseRunnable(this, response));
    }

    @Override
    public void onErrorResponse(Throwable error) {
        String.format("Error downloading %s data.", data);
        // Any download error removes this module from its container rather than showing an error
        // state.
        removeSelf();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (aspectRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height is width / aspectRatio, truncated; for example, width 1080 with ratio 1.5
            // gives an exact height of 720.
            int height = Double.valueOf(width / aspectRatio).intValue();

            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancels pending reloads so a detached view stops fetching.
        handler.removeCallbacksAndMessages(null);
    }


    public void setAspectRatio(double aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public void startLoading() {
        // An inflated loader needs both a layout and a loader view id, neither of which may be 0
        // or -1.
        if (layoutRes == 0 || layoutRes == -1) {
            return;
        }
        if (loaderId == 0 || loaderId == -1) {
            return;
        }
        View loader = LayoutInflater.from(getContext()).inflate(layoutRes, null);
        startLoading(loader);
    }

    public void startLoading(View loader) {
        // Only one loader is shown at a time, so an existing loaderView makes this a no-op. A view
        // found with loaderId must have an AnimationDrawable background, which is started.
        if (loaderView == null) {
            loaderView = loader;
            View loaderImage = loaderView.findViewById(loaderId);
            if (loaderImage != null) {
                AnimationDrawable anim = (AnimationDrawable) loaderImage.getBackground();
                anim.start();
            }
            addView(loaderView);
        }
    }

    public void endLoading() {
        removeView(loaderView);
        loaderView = null;
    }

    public void performAction(String action) {

        // The action handler is optional, but the button event is posted on the default EventBus
        // either way, tagged with the concrete view class.
        if (actionHandler != null) {
            actionHandler.processAction(action);
        }

        HomescreenActionButtonEvent button_event = new HomescreenActionButtonEvent(this.getClass());
        org.greenrobot.eventbus.EventBus.getDefault().post(button_event);
    }

    /**
     * Asks the parent, which must be a ModuleContainer, to remove the item with moduleId, the id
     * stored in onBind.
     */
    public void removeSelf() {
        String.format("Module removing self: %d", moduleId);
        ((ModuleContainer) parent).removeItem(moduleId);
    }

}
