package app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import i9.ActionManager;

/**
 * The framework's Application: keeps the app context and instance for code that has neither,
 * follows the activities through {@link AppLifecycle} and runs the app's {@link #init()} when
 * {@link #shouldInit()} says so.
 */
public abstract class AppContext extends Application {

    public static Context context;
    public static AppContext instance;

    public static Context getContext() {
        return context;
    }

    public static AppContext getInstance() {
        return instance;
    }

    public abstract void init();

    public abstract ActionManager getActionManager();

    public abstract boolean shouldInit();

    public abstract void updateSettings();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        registerActivityLifecycleCallbacks(AppLifecycle.INSTANCE);
        if (shouldInit()) {
            init();
        }
    }

    /** Clears what the app keeps in memory beyond the files, databases and preferences the QA screen deletes; the framework keeps nothing more. */
    public void clearAppData() {}

    /** The activity in front, or null while the app is in the background. */
    public Activity getCurrentTopActivity() {
        return AppLifecycle.INSTANCE.getCurrentActivity();
    }
}
