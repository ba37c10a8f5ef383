/*
 * Offers a screen for switching between environments or wiping local app state, then ends the app
 * so the change applies on the next launch. onCreate loads the environment list asynchronously
 * into a spinner through EnvironmentAdapter. Picking an entry asks for confirmation, then
 * clearAppData wipes caches, files, databases, preferences and cookies. Its callback sets the new
 * environment, registers this activity on the EventBus and requests fresh settings, and
 * onSettingsDownloadedEvent kills the app once they arrive. The clear-cache button runs the same
 * wipe but kills the app straight after, without changing the environment.
 */
package com.cyrolor.framework.nnsettings.qa;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrolor.framework.nnsettings.qa.model.Environments;
import com.nordevio.orderandpay.R;

import app.AppContext;

import app.AppLifecycle;

import environment.CookieRemovalHandler;
import environment.EnvironmentConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import settings.SettingsDownloadedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import network.ApiClient;

public class EnvironmentsActivity extends Activity {

    /**
     * Spinner index treated as "no choice": the selection listener ignores it, and cancelling the
     * dialog returns to it.
     */
    public static final int DEFAULT_SELECTION = 0;
    /**
     * Set by the asynchronous load in onCreate and null until then; the selection listener can
     * only fire after that load, because the adapter is set in the same callback.
     */
    public Environments environments;

    public Spinner environmentSpinner;
    public TextView environmentValueView;
    public FrameLayout progressView;

    public interface CookieRemovalCallback {
        void onCookiesRemoved();
    }

    /**
     * Wipes local state in a fixed order and hands callback on to the cookie removal, so the
     * caller's next step waits for that asynchronous removal. Preferences use commit rather than
     * apply so they are written before the method goes on, which is what the lint suppression
     * allows.
     */
    @SuppressLint("ApplySharedPref")
    public final void clearAppData(CookieRemovalCallback callback) {
        // evictAll can throw IOException; a failure is only logged and the rest of the wipe still
        // runs.
        try {
            ApiClient apiClient = ApiClient.INSTANCE;
            if (apiClient.getOkHttpClient().cache() != null) {
                apiClient.getOkHttpClient().cache().evictAll();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // clear app data directories
        deleteDirectoryIfExists(AppContext.getContext().getFilesDir());
        deleteDirectoryIfExists(AppContext.getContext().getCacheDir());

        // Deletes every database except the two named ones, which survive the reset.
        String[] databases = databaseList();
        for (String databaseName : databases) {
            if (!"Settings.db".equals(databaseName) && !"chuck.db".equals(databaseName)) {
                deleteDatabase(databaseName);
            }
        }

        // clear preferences
        PreferenceManager
                .getDefaultSharedPreferences(AppContext.getContext())
                .edit()
                .clear()
                .commit();

        getSharedPreferences("MORELYTICS", Context.MODE_PRIVATE).edit().clear().commit();

        // clear cookies
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookie removal completes asynchronously, so AppContext.clearAppData below runs before
        // whatever the handler does on completion.
        cookieManager.removeAllCookies(new CookieRemovalHandler(callback));

        AppContext.getInstance().clearAppData();
    }

    /**
     * Missing paths and plain files are ignored. A deletion failure is logged and stops that walk,
     * leaving later entries in place.
     */
    public final void deleteDirectoryIfExists(File directory) {
        if (directory.exists() && directory.isDirectory()) {
            try {
                deleteRecursively(directory);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks depth first and deletes only plain files; directories, including the root, are left in
     * place once emptied. Throws on the first file that cannot be deleted. Example: files/a.txt
     * and files/img/b.png are removed, while files/ and files/img/ remain.
     */
    public final void deleteRecursively(File file) throws IOException {
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File aFile : files) {
                deleteRecursively(aFile);
            }
        } else {
            if (!file.delete()) {
                throw new FileNotFoundException("Failed to delete file: " + file);
            }
        }
    }

    /**
     * Linear scan that returns the name of the first entry whose id matches exactly
     * (case-sensitive), or an empty string when none does; environmentId must not be null, since
     * equals is called on it.
     */
    public final String getEnvironmentName(Environments environments, String environmentId) {

        for (Environments.Environment environment : environments) {
            if (environmentId.equals(environment.getEnvironmentId())) {
                return environment.getEnvironmentName();
            }
        }

        return "";
    }

    /**
     * Shows each environment's name in both the closed spinner and its drop-down list instead of
     * the item's toString. The TextView casts hold because the adapter is built with
     * android.R.id.text1 inside simple_spinner_item.
     */
    public class EnvironmentAdapter extends ArrayAdapter<Environments.Environment> {

        public EnvironmentAdapter(Context context, int resource, int textViewResourceId, List<Environments.Environment> objects) {
            super(context, resource, textViewResourceId, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getDropDownView(position, convertView, parent);

            view.setText(getItem(position).getEnvironmentName());

            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view = (TextView) super.getView(position, convertView, parent);

            view.setText(getItem(position).getEnvironmentName());

            return view;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_environments);

        environmentValueView = (TextView) findViewById(R.id.environments_value);
        environmentSpinner = (Spinner) findViewById(R.id.environments_spinner);
        progressView = (FrameLayout) findViewById(R.id.environments_progress);
        Button clearCacheButton = (Button) findViewById(R.id.environments_clear_cache_button);

        environmentSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                // Setting the adapter fires a selection of index 0, so without this return the
                // dialog would appear as soon as the list loads; it also means the first entry in
                // the list never starts a switch.
                if (position == DEFAULT_SELECTION) return;

                final String environmentId = ((Environments.Environment) environmentSpinner.getAdapter().getItem(position)).getEnvironmentId();
                String message;

                // This comparison ignores case, unlike getEnvironmentName, so an id that differs
                // only in case counts as the current environment here.
                if (environmentId.equalsIgnoreCase(EnvironmentConfig.getEnvironmentId())) {
                    message = "Are you sure you want to reset the current app? No environment change will take place, however, this will reset the app and lose any saved basket, wishlist etc. When complete the application will exit and need to be relaunched";
                } else {
                    String environmentName = getEnvironmentName(environments, environmentId);
                    message = "Are you sure you want to switch to '" + environmentName + "'? This will reset the app and lose any saved basket, wishlist etc. When complete the application will exit and need to be relaunched for the new environment to take effect";
                }

                // Cancelling resets the spinner to index 0 so the same entry can be picked again,
                // since Spinner does not report re-selecting its current item.
                new AlertDialog.Builder(EnvironmentsActivity.this).setTitle("Switch Environments")
                        .setMessage(message)
                        .setPositiveButton(getResources().getString(android.R.string.ok), (dialog, which) -> {
                            // Cleared first, as that forgets the settings URL too; the new settings then end the app.
                            progressView.setVisibility(View.VISIBLE);
                            // Registering before updateSettings lets the SettingsDownloadedEvent
                            // that the request leads to reach this activity even if it is posted
                            // straight away.
                            clearAppData(() -> {
                                EnvironmentConfig.setEnvironment(environmentId);
                                EventBus.getDefault().register(EnvironmentsActivity.this);
                                AppContext.getInstance().updateSettings();
                            });
                        })
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> environmentSpinner.setSelection(DEFAULT_SELECTION))
                        .show();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        clearCacheButton.setOnClickListener(v -> {
            progressView.setVisibility(View.VISIBLE);
            // Same wipe with no environment change; the app is killed once the cookie step calls
            // back.
            clearAppData(AppLifecycle.INSTANCE::killApp);
        });

        // The current environment's label and the spinner are filled only when this asynchronous
        // load returns.
        EnvironmentConfig.getEnvironments(loaded -> {
            environments = loaded;
            environmentValueView.setText(getEnvironmentName(loaded, EnvironmentConfig.getEnvironmentId()));
            environmentSpinner.setAdapter(new EnvironmentAdapter(this, android.R.layout.simple_spinner_item, android.R.id.text1, loaded));
        });
    }

    /**
     * Only reached while registered, which happens only after a confirmed switch; the app exits
     * once the new settings have arrived.
     */
    @Subscribe
    public void onSettingsDownloadedEvent(SettingsDownloadedEvent event) {
        AppLifecycle.INSTANCE.killApp();
    }

    /**
     * Unregisters whenever the activity stops, so if it stops before the settings arrive, this
     * screen does not kill the app.
     */
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
