/*
 * Application entry point that sets up shared singletons before any activity runs: the data
 * manager, analytics, the Facebook SDK, a greenDAO session over the writable "iorder-db" database
 * at version 2, the API client with its base URL, and the app config. The DAO session created here
 * is handed to AppDataManager, which is where activities read it from. When the app's UI is
 * hidden, it posts a sticky backgrounded event and clears the config listener.
 */
package com.obtavo.txdvenues;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.ixvonor.data.DaoMaster;
import com.ixvonor.data.DaoSession;
import com.ixvonor.events.EventAppBackgrounded;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.database.Database;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.ApiClient;
import unnamed.AppConfig;
import unnamed.AppDataManager;
import unnamed.DbOpenHelper;

public class TXDApplication extends MultiDexApplication implements ComponentCallbacks2 {

    private JSONObject cachedConfig = null;
    private JSONObject pendingConfig = null;

    private DaoSession daoSession;

    public void onCreate() {
        super.onCreate();

        // Force initialise the AppDataManager singleton
        AppDataManager.init(this.getApplicationContext());

        // Set up analytics
        Analytics.init(getApplicationContext());

        // Initialise the Facebook SDK
        String fbAppId = this.getApplicationContext().getResources().getString(R.string.settings_app_facebook_appId);
        FacebookSdk.sdkInitialize(this.getApplicationContext());

        // Version 2 is passed to the open helper along with the database name. The session below
        // is built on its writable database.
        DbOpenHelper helper = new DbOpenHelper(this, "iorder-db", 2);
        Database db = helper.getWritableDb();
        daoSession = new DaoMaster(db).newSession();

        // Initialise the API client
        ApiClient.init(this.getApplicationContext());
        ApiClient.getInstance().setBaseUrl(this.getApplicationContext().getResources().getString(R.string.settings_api_url));

        // Initialise the app config
        AppConfig.init(this.getApplicationContext());

        // Done only after the database is open and the session exists.
        AppDataManager.getInstance().setDaoSession(daoSession);

        // Enable event bus
        EventBus.builder()
                .logNoSubscriberMessages(false)
                .sendNoSubscriberEvent(false)
                .installDefaultEventBus();
    }

    public JSONObject getCachedConfig() {
        return cachedConfig;
    }

    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    public void onLowMemory() {
        super.onLowMemory();
    }

    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // TRIM_MEMORY_UI_HIDDEN arrives once none of the app's UI is visible. Posting the event as
        // sticky means a subscriber that registers later still receives it.
        if(level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            // App has been backgrounded
            EventBus.getDefault().postSticky(new EventAppBackgrounded());

            // Clear the config listener
            AppConfig.getInstance().setListener((AppConfig.Listener)null);
        }
    }
}
