/*
 * Launch screen that shows a splash image and then decides where the user goes, once for each
 * instance of this activity. On the first resume it sends the push-notification token to the
 * server on a background task. If a current venue is already set, it opens VenueActivity straight
 * away. Otherwise it waits for the AppConfig listener result and then runs the venue finder. A
 * config error or a finder error shows a Retry dialog that starts the routing sequence again. Each
 * of the three exits clears the AppConfig listener before finish(), so no listener is left
 * pointing at the closed activity.
 */
package com.obtavo.txdvenues;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.ixvonor.data.Favourite;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppConfig;
import unnamed.AppDataManager;
import unnamed.DataList;
import unnamed.DataLoader;
import unnamed.FilterParam;
import unnamed.FinderResult;
import unnamed.SortOrder;
import unnamed.SortParam;
import unnamed.UserProfile;
import unnamed.VenueItem;
import com.obtavo.txdvenues.views.AlertDialogBuilder;

public class StartActivity extends Activity {

    protected ImageView splashImage;

    private Context appContext;

    /**
     * Set on the first onResume, so token registration and routing run only once while this
     * instance exists. Later returns to the screen do nothing.
     */
    private boolean launchHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        splashImage = (ImageView)findViewById(R.id.imgSplash);
        splashImage.setImageResource(R.drawable.splash);

        appContext = getApplicationContext();
    }

    @Override
    protected void onResume() {
        super.onResume();

        AppDataManager.getInstance();

        if(!launchHandled) {
            launchHandled = true;

            // Register for notifications
            try {
                // The null check skips registration until a token is available. Any exception from
                // the Firebase call is only printed, so routing below still runs.
                if (FirebaseInstanceId.getInstance().getToken() != null) {
                    this.registerDeviceToken(FirebaseInstanceId.getInstance().getToken());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // If there is a venue selected then open that venue
            if (AppDataManager.getInstance().getCurrentVenue() != null) {
                // A venue remembered from earlier skips both the config wait and the finder.
                Intent i = new Intent();
                i.setClass(this, VenueActivity.class);
                startActivity(i);

                AppConfig.getInstance().setListener((AppConfig.Listener) null);
                finish();
            } else {
                // Show the start screen
                routeToStartScreen();
            }
        }
    }

    /**
     * Everything after this runs inside the AppConfig callback. A non-null result is a config
     * failure and shows a dialog; null means success and starts the venue finder. Retry calls this
     * method again, which registers a fresh listener and repeats the whole sequence.
     */
    private void routeToStartScreen() {

        // Captured so the anonymous listeners can hand the activity itself to the dialog builder
        // and to the intents.
        final StartActivity activity = this;

        AppConfig.getInstance().setListener(new AppConfig.Listener() {
            @Override
            public void onResult(FinderResult error) {
                if (error != null) {
                    // show dialog
                    if (error.getCode().intValue() == 1009) {
                        // Code 1009 is swapped for FinderResult.defaultError(), so the default
                        // title and message are shown in place of that error's own.
                        error = FinderResult.defaultError();
                    }

                    AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                    dialog.setTitleText(error.getTitle());
                    // The error message is used as a format string, and the app name from
                    // resources fills its placeholder. If the message has no placeholder, the
                    // extra argument is ignored.
                    dialog.setMessageText(String.format(error.getMessage(), getResources().getString(R.string.settings_app_appname)));

                    DialogInterface.OnClickListener buttonAction = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            routeToStartScreen();
                        }
                    };

                    dialog.setPositiveButton("Retry", buttonAction);
                    // The dialog is handed to AppConfig to show rather than being shown here.
                    AppConfig.getInstance().showDialog(dialog);
                } else {

                    // Attempt to find the closest venue
                    AppDataManager.getInstance().getDataLoader().findVenues(StartActivity.this, new DataLoader.VenueFinderListener() {
                        @Override
                        public void onResult(FinderResult err) {
                            // Finder failures get the same 1009 substitution and Retry dialog as
                            // config failures.
                            if(err != null) {
                                // show dialog
                                if(err.getCode().intValue() == 1009) {
                                    err = FinderResult.defaultError();
                                }
                                AlertDialogBuilder dialog = new AlertDialogBuilder(activity);
                                dialog.setTitleText(err.getTitle());
                                dialog.setMessageText(String.format(err.getMessage(), getResources().getString(R.string.settings_app_appname)));

                                DialogInterface.OnClickListener buttonAction = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        routeToStartScreen();
                                    }
                                };

                                dialog.setPositiveButton("Retry", buttonAction);
                                AppConfig.getInstance().showDialog(dialog);
                            } else {
                                // If there is a venue selected then open that venue
                                if(AppDataManager.getInstance().getCurrentVenue() != null) {

                                    // Load favourites sorted by venue name
                                    DataList<FilterParam> favouriteSearchParams = new DataList<FilterParam>();

                                    // Selects venue items whose isFavourite field matches TRUE;
                                    // the sort parameters below order them by name ascending.
                                    FilterParam favParm = new FilterParam(
                                            "isFavourite",
                                            1,
                                            Boolean.TRUE);

                                    favouriteSearchParams.add(favParm);

                                    DataList<SortParam> favouriteSortParms = new DataList<SortParam>();

                                    SortParam vSortParm = new SortParam(
                                            "name",
                                            SortOrder.ASCENDING);

                                    favouriteSortParms.add(vSortParm);

                                    // Set each favourite
                                    for(VenueItem fav : AppDataManager.getInstance().getDataLoader().query(favouriteSearchParams, favouriteSortParms)) {
                                        // Each matching venue's name and numeric id is copied into
                                        // a Favourite row in the local greenDAO database.
                                        Favourite favVenue = new Favourite(
                                                fav.getName(),
                                                fav.getId().longValue()
                                        );

                                        // Place in the local database
                                        AppDataManager.getInstance().getDaoSession().getFavouriteDao().insert(favVenue);
                                    }

                                    // The finder set a current venue, so the favourites are stored
                                    // first and then that venue opens.
                                    Intent i = new Intent();
                                    i.setClass(activity, VenueActivity.class);
                                    startActivity(i);

                                    AppConfig.getInstance().setListener((AppConfig.Listener) null);
                                    finish();
                                } else {
                                    // The finder left no current venue, so the user picks from the
                                    // nearby list instead.
                                    Intent i = new Intent();
                                    i.setClass(activity, NearbyVenueListActivity.class);
                                    startActivity(i);

                                    AppConfig.getInstance().setListener((AppConfig.Listener) null);
                                    finish();
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Posts the push registration from an AsyncTask so the network call stays off the main thread.
     * The request carries a user object and a device object and goes to the registerPN API method
     * with the profile's auth token.
     */
    private void registerDeviceToken(final String token) {
        Log.d("GCMDemo", "sendRegistrationIdToBackend");
        final AppDataManager appManager = AppDataManager.getInstance();
        final StartActivity activity = this;

        AsyncTask registrationTask = new AsyncTask() {

            @Override
            protected JSONObject doInBackground(Object[] objects) {
                return buildRegistration((Void[])objects);
            }

            @Override
            protected void onPostExecute(Object object) {
                onRegistrationResult((JSONObject)object);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            // Returns null when any step throws, for example a null profile or a null device id.
            // The exception is logged and not passed on.
            protected JSONObject buildRegistration(Void... voids) {
                JSONObject result = null;

                // Create parameters and submit to server
                try {
                    HashMap<String, Object> data = new HashMap<String, Object>();

                    JSONObject user = new JSONObject();

                    UserProfile currentUser = appManager.getUserProfile();

                    // Set the user email address (if they are logged in)
                    if(appManager.isLoggedIn() && currentUser.getEmailAddress() != null) {
                        user.put("emailAddress",currentUser.getEmailAddress());
                    }

                    String deviceId = currentUser.getDeviceId();
                    // An empty device id is left out of the user object entirely.
                    if(!deviceId.equalsIgnoreCase("")) {
                        user.put("deviceId",deviceId);
                    }

                    // Append the user object into the data
                    data.put("user",user);

                    JSONObject device = new JSONObject();

                    device.put("version",Build.VERSION.RELEASE);

                    // Add the device details
                    String model = String.format("%s %s",Build.MANUFACTURER, Build.MODEL);
                    device.put("model",model);

                    // Set the device type (mobile/tablet)
                    if (isTablet(appContext)) {
                        device.put("type","Android - Tablet");
                    } else {
                        device.put("type","Android - Phone");
                    }

                    // Set the token
                    device.put("token",token);

                    // Append the device object into the data
                    data.put("device",device);

                    // Send the registration request to the server
                    result = AppDataManager.getInstance().postRequest(
                            appManager.getUserProfile().getAuthToken(),
                            activity.getResources().getString(R.string.settings_api_method_registerPN),
                            data,
                            null);
                } catch(Exception ex) {
                    Log.e("GCMDemo", "Device token registration failed", ex);
                }
                return result;
            }

            protected void onRegistrationResult(JSONObject result) {
                super.onPostExecute(result);
            }
        };

        // The argument array holds a single null, which buildRegistration never reads.
        registrationTask.execute(new Void[]{null});
    }

    /**
     * Masks the size bits out of screenLayout. Size classes are ordered small, normal, large,
     * xlarge, so ">= LARGE" treats both large and xlarge screens as tablets.
     */
    private static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
