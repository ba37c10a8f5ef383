/*
 * Shows a sign-up or edit-details web form and connects it to native code. onCreate sets up the
 * empty view, a Facebook login callback and a WebView, then calls submitSignup, which POSTs a JSON
 * request envelope to the sign-up URL. Links the page navigates to are intercepted: a native query
 * parameter opens the URL in a nested copy of this screen, and the iorder scheme either starts
 * Facebook login or passes the user's details back to the app. A successful login flows through
 * requestFacebookProfile, which gathers profile fields into signupData and posts them through
 * submitSignup again. The loadFailed flag is shared by the WebView client callbacks to choose
 * between showing the page and showing the empty view.
 */
package com.obtavo.txdvenues;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.ixvonor.events.EventRearMenuUpdated;
import com.ixvonor.events.EventUserSignedIn;
import com.obtavo.txdvenues.views.AlertDialogBuilder;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.AppDataManager;
import unnamed.LogWriter;
import unnamed.UserProfile;

public class SignupActivity extends BaseActivity {

    protected View signupContainer;
    protected WebView webView;
    protected RelativeLayout emptyView;

    protected TextView emptyTitleView;
    protected TextView emptySubtitleView;
    protected Button emptyButton;

    /**
     * Set by onReceivedError and cleared when each page starts; onPageFinished reads it to decide
     * whether the WebView or the empty view is visible.
     */
    private boolean loadFailed;

    private CallbackManager callbackManager;
    /**
     * Collects Facebook profile fields and is reused across logins, so fields from an earlier
     * login stay unless overwritten. It stays null until the first profile with a birthday is
     * handled, so a preFill flag from an fbSignIn link is only stored once it exists.
     */
    private JSONObject signupData;

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        // The same screen is tracked under a different analytics name depending on whether a
        // session is already logged in.
        if (getSession().isLoggedIn()) {
            Analytics.getInstance().trackScreen("User Edit Details");
        } else {
            Analytics.getInstance().trackScreen("User Sign Up");
        }

        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        signupContainer = findViewById(R.id.signupContainer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // The extra is true when this screen was opened from a native link inside another sign-up
        // page, so nested screens show a back arrow and the first screen shows a close icon.
        boolean shouldShowBackButton = getIntent().getExtras() != null && getIntent().getExtras().getBoolean("INTENTKEY_SIGNUP_SHOULD_SHOW_BACKBUTTON");
        if (shouldShowBackButton) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        } else {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }

        // Prepare empty view fields.
        emptyView = (RelativeLayout)findView(R.id.rl_emptyView);
        emptyView.setVisibility(View.GONE);
        AppConfig.getInstance().styleView(emptyView);

        emptyTitleView = (TextView)emptyView.findViewById(R.id.title_emptyView);
        emptySubtitleView = (TextView)emptyView.findViewById(R.id.subtitle_emptyView);

        emptyButton = (Button) emptyView.findViewById(R.id.btn_emptyView);
        // Retry reposts the sign-up request with no Facebook data, loading the form again from the
        // start.
        emptyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitSignup(SignupActivity.this, null);
            }
        });

        loadFailed = false;

        // The login result only reaches this callback because onActivityResult forwards every
        // activity result to callbackManager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                handleLoginResult(result);
            }

            @Override
            public void onCancel() {
                Log.d("TXD/API", "FB Login Cancelled");
            }

            @Override
            public void onError(FacebookException exception) {
                exception.printStackTrace();
                showDialogMessage("Unable to connect to Facebook", "Unfortunately, there's been error while trying to connect to Facebook. Please try again.", false);
            }

            public void handleLoginResult(LoginResult loginResult) {
                Log.d("TXD/API", "FB Login Success");
                // The token is used for a Graph request; the signup is only resubmitted once that
                // request completes.
                requestFacebookProfile(loginResult.getAccessToken());
            }
        });

        webView = (WebView) findView(R.id.signupWebView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        // Make the webview transparent.
        webView.setBackgroundColor(Color.TRANSPARENT);

        AppConfig.getInstance().styleView(signupContainer);

        // Enable Chrome remote debugging for debuggable builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_DEBUGGABLE is a bit in the flags mask, so a non-zero AND means the installed
            // build is debuggable.
            if (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        final SignupActivity ca = this;

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);

                // The heading is replaced by a fixed one when the title is empty, reports the page
                // as not available, or contains no "http". A title such as "Register" becomes
                // "Sign Up", or "Edit Details" while editing. Other titles leave the current
                // heading unchanged.
                if (TextUtils.isEmpty(title) || title.toLowerCase(Locale.ENGLISH).contains("not available") || !title.toLowerCase(Locale.ENGLISH).contains("http")) {
                    applyTitleOnly(AppDataManager.getInstance().isEditingDetails() ? "Edit Details" : "Sign Up");
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Cleared at every page start so an error from an earlier load does not hide this
                // one.
                loadFailed = false;

                // A new dialog is made only when none is showing, so repeated page starts before a
                // finish reuse the dialog already on screen.
                if (progressDialog == null || (progressDialog != null && !progressDialog.isShowing())) {
                    progressDialog = new ProgressDialog(SignupActivity.this, R.style.AppCompatAlertDialogStyle);
                    progressDialog.setTitle("Loading ...");
                    progressDialog.setCancelable(false);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                }
            }

            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }

                // The result of onReceivedError, if any, decides the visibility here, because the
                // page still finishes after an error.
                if (!loadFailed) {
                    emptyView.setVisibility(View.GONE);
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                super.onPageFinished(view, url);
            }

            // Marks the load as failed so onPageFinished keeps the WebView hidden. When offline, a
            // fixed not-connected message is shown; otherwise the WebView's error description
            // becomes the empty view's title.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.stopLoading();
                view.setVisibility(View.GONE);

                loadFailed = true;

                if (!isNetworkConnected()) {
                    AppConfig.getInstance().showEmptyView(emptyView, getResources().getString(R.string.empty_view_not_connected_title), getResources().getString(R.string.empty_view_not_connected_description), "Retry", R.drawable.empty_account_black);
                } else {
                    emptyTitleView.setText(description);
                    emptySubtitleView.setText(null);

                    AppConfig.getInstance().showEmptyView(emptyView, description, "", "Retry", R.drawable.empty_account_black);
                }
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);

                if (uri != null) {
                    String nativeParam = uri.getQueryParameter("native");

                    // Any link with a native query parameter, whatever its value, opens in a new
                    // SignupActivity with request code 1. When that child finishes with RESULT_OK,
                    // onActivityResult finishes this screen too, so a completed nested sign-up
                    // closes the whole chain.
                    if (nativeParam != null) {
                        // Open the URL in a new sign up screen.
                        Intent i = new Intent(ca, SignupActivity.class);
                        i.putExtra("INTENTKEY_SIGNUP_WEBVIEW_URL", url);
                        i.putExtra("INTENTKEY_SIGNUP_SHOULD_SHOW_BACKBUTTON", true);
                        startActivityForResult(i, 1);
                        view.stopLoading();
                        return true;
                    }

                    // Links with the iorder scheme are consumed here and never loaded, whatever
                    // their host; hosts other than fbSignIn and user do nothing.
                    if (uri.getScheme().equalsIgnoreCase("iorder")) {
                        String host = uri.getHost();
                        if (host.equalsIgnoreCase("fbSignIn")) {
                            // Default permissions; a permissions parameter replaces them, split on
                            // commas, so "email,user_birthday" gives two entries.
                            String[] permissions = new String[] { "public_profile", "email" };

                            if (uri.getQueryParameter("permissions") != null) {
                                permissions = uri.getQueryParameter("permissions").split(",");
                            }

                            // preFill is read as a boolean; it is only recorded when signupData
                            // already exists from an earlier profile.
                            if (uri.getQueryParameter("preFill") != null) {
                                boolean shouldPreFill = uri.getBooleanQueryParameter("preFill", false);
                                if (signupData != null) {
                                    try {
                                        signupData.put("shouldPreFill", shouldPreFill);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            try {
                                // The login screen's result comes back through onActivityResult to
                                // callbackManager and then to the registered callback.
                                LoginManager.getInstance().logInWithReadPermissions(ca, Arrays.asList(permissions));
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                            }
                        } else if (host.equalsIgnoreCase("user") && isSignupPage(view.getUrl())) {
                            String error = null;
                            String message = null;

                            if (uri.getQueryParameter("error") != null) {
                                error = uri.getQueryParameter("error");
                            }
                            if (uri.getQueryParameter("message") != null) {
                                message = uri.getQueryParameter("message");
                            }

                            // A missing or empty error means success. Any other error value ends
                            // handling here, with no dialog and no profile change.
                            if (error == null || error.equalsIgnoreCase("")) {
                                UserProfile profile = AppDataManager.getInstance().getUserProfile();

                                // Only parameters that are present overwrite the stored profile;
                                // absent ones keep their current values.
                                if (uri.getQueryParameter("forename") != null) {
                                    profile.setFirstName(uri.getQueryParameter("forename"));
                                }
                                if (uri.getQueryParameter("surname") != null) {
                                    profile.setLastName(uri.getQueryParameter("surname"));
                                }
                                if (uri.getQueryParameter("email") != null) {
                                    profile.setEmailAddress(uri.getQueryParameter("email"));
                                }
                                if (uri.getQueryParameter("loyalty") != null) {
                                    profile.setCardNumber(uri.getQueryParameter("loyalty"));
                                }

                                // The card name is set only when both names are non-empty, so a
                                // forename of "Ana" gives "Ana's Card".
                                if (!profile.getFirstName().equalsIgnoreCase("") && !profile.getLastName().equalsIgnoreCase("")) {
                                    profile.setCardName(String.format("%s's Card", profile.getFirstName()));
                                }

                                AlertDialogBuilder builder = new AlertDialogBuilder(ca);
                                // The dialog title is the message parameter, which is null when
                                // the link carries none.
                                builder.setTitle(message).setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Posted sticky so that subscribers registering after this
                                        // screen closes still receive the latest event.
                                        EventBus.getDefault().postSticky(new EventUserSignedIn());

                                        // Ensure rear menu item is updated.
                                        EventBus.getDefault().postSticky(new EventRearMenuUpdated());

                                        // RESULT_OK lets a parent SignupActivity that opened this
                                        // one as a nested screen close as well.
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    }
                                });

                                AppConfig.getInstance().showDialog(builder);
                            }
                        }

                        view.stopLoading();
                        return true;
                    }
                }

                // Links with neither a native parameter nor the iorder scheme get the default
                // WebView handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        submitSignup(this, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Whether the given page is served from the configured sign up site.
    private boolean isSignupPage(String pageUrl) {
        String signupUrl = AppDataManager.getInstance().getSignupUrl();
        if (pageUrl == null || signupUrl == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri signup = Uri.parse(signupUrl);
        // Only scheme and host are compared, ignoring case; path, port and query are ignored, so
        // any page on the sign-up host counts.
        return page.getHost() != null && page.getHost().equalsIgnoreCase(signup.getHost())
                && page.getScheme() != null && page.getScheme().equalsIgnoreCase(signup.getScheme());
    }

    // Only logs data when logging is enabled.
    protected void logSignupRequest(JSONObject jsonObject, String url) {
        if (AppDataManager.getInstance().isLoggingEnabled()) {
            SimpleDateFormat sdfDate = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss", Locale.ENGLISH);
            String strDate = sdfDate.format(new Date());

            // The timestamp uses day-month-year_hour-minute-second, so each call writes to a
            // separate file unless two calls fall within the same second.
            String fileName = "call_signup_request_" + strDate + ".txt";

            try {
                // Keep the Facebook session token out of the log file.
                JSONObject loggedObject = new JSONObject(jsonObject.toString());
                JSONObject loggedRequest = loggedObject.optJSONObject("request");
                JSONObject loggedFacebook = loggedRequest != null ? loggedRequest.optJSONObject("facebook") : null;
                if (loggedFacebook != null && loggedFacebook.has("sessionToken")) {
                    loggedFacebook.put("sessionToken", "<redacted>");
                }

                // The target URL goes on the first line, followed by the JSON indented by three
                // spaces.
                LogWriter.writeFile(url + "\n" + loggedObject.toString(3), fileName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves through the WebView's history first and leaves the screen only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fixed heading is reapplied each time the screen returns to the foreground;
        // onReceivedTitle may change it afterwards.
        applyTitleOnly(AppDataManager.getInstance().isEditingDetails() ? "Edit Details" : "Sign Up");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding here is what delivers Facebook login results to the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the nested sign-up screen started for native links; its success closes
        // this one.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    /**
     * Builds {"request": base request plus method, venueId and optional facebook} and POSTs it to
     * the URL from the intent extra, falling back to the configured sign-up URL when the extra is
     * missing or empty.
     */
    protected void submitSignup(Activity activity, JSONObject customJsonObject) {
        String signupUrl = null;

        if (getIntent().getExtras() != null) {
            signupUrl = getIntent().getExtras().getString("INTENTKEY_SIGNUP_WEBVIEW_URL");
        }

        if (signupUrl == null || signupUrl.equalsIgnoreCase("")) {
            signupUrl = AppDataManager.getInstance().getSignupUrl();
        }

        String methodName = getResources().getString(R.string.settings_api_method_signup);
        boolean isEditingDetails = AppDataManager.getInstance().isEditingDetails();

        try {
            Map<String, JSONObject> postData = new HashMap<String, JSONObject>();

            JSONObject request = AppDataManager.getInstance().getBaseRequest();
            request.put("method", methodName);
            // putOpt leaves venueId out when the id is null.
            request.putOpt("venueId", getSession().getCurrentVenue().getId());

            if(customJsonObject != null) {
                // The Facebook profile data, including sessionToken, is nested under
                // request.facebook.
                request.put("facebook", customJsonObject);
            }

            JSONObject body = new JSONObject();
            body.put("request", request);

            postData.put("request", body);

            logSignupRequest(body, signupUrl);

            // The whole JSON body is sent as a single form field named request.
            String postString = String.format("request=%s", body.toString());

            webView.postUrl(signupUrl, postString.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void requestFacebookProfile(final AccessToken accessToken) {
        Bundle params = new Bundle();
        // Graph /me fields to ask for; any of them may be absent from the reply, for example when
        // a permission was not granted.
        params.putString("fields", "id,name,birthday,email,first_name,last_name,gender");

        GraphRequest request = GraphRequest.newMeRequest( accessToken,
            new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    // A null object, as on a failed request, ends the flow silently with no
                    // dialog.
                    if (object == null) {
                        return;
                    }
                    // Each field is read separately; a missing one stays null and is later left
                    // out of signupData.
                    String idString = null;
                    try {
                        if (object.has("id")) {
                            idString = object.getString("id");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String emailString = null;
                    try {
                        if (object.has("email")) {
                            emailString = object.getString("email");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String firstNameString = null;
                    try {
                        if (object.has("first_name")) {
                            firstNameString = object.getString("first_name");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String lastNameString = null;
                    try {
                        if (object.has("last_name")) {
                            lastNameString = object.getString("last_name");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String genderString = null;
                    try {
                        if (object.has("gender")) {
                            genderString = object.getString("gender");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // maximumDate is the current time minus 18 years; any birthday after it
                    // belongs to someone under 18.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.YEAR, -18);
                    Date maximumDate = cal.getTime();

                    // The profile is only submitted when a birthday was returned.
                    if (object.has("birthday")) {
                        String dobActualString = null;
                        Date dobActualDate = null;
                        try {
                            dobActualString = object.getString("birthday");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if(dobActualString != null){
                            // Birthdays are parsed as month/day/year in GMT and, once parsed,
                            // reformatted below as year-month-day.
                            SimpleDateFormat sdfActual = new SimpleDateFormat("MM/dd/yyyy");
                            sdfActual.setTimeZone(TimeZone.getTimeZone("GMT"));
                            try {
                                dobActualDate = sdfActual.parse(dobActualString);
                            } catch (ParseException e) {
                                // A birthday without day, month and year (such as 04/12 or 1990)
                                // is not sent as a date of birth.
                                dobActualString = null;
                                e.printStackTrace();
                            }
                        }

                        if(dobActualDate != null){
                            SimpleDateFormat sdfDob = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                            sdfDob.setTimeZone(TimeZone.getTimeZone("GMT"));
                            dobActualString = sdfDob.format(dobActualDate);

                            // Under-18 users get a dialog, and the method returns before anything
                            // is stored or submitted.
                            if (dobActualDate.after(maximumDate)) {
                                AlertDialogBuilder builder = new AlertDialogBuilder(SignupActivity.this);
                                builder.setTitle("You must be over 18").setMessage("You must be over 18 to sign up.").setNeutralButton("Dismiss", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {}
                                });
                                AppConfig.getInstance().showDialog(builder);

                                return;
                            }
                        }

                        if (signupData == null) {
                            signupData = new JSONObject();
                        }
                        if(idString != null) {
                            try {
                                signupData.put("id", idString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if(emailString != null) {
                            try {
                                signupData.put("emailAddress", emailString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if(firstNameString != null) {
                            try {
                                signupData.put("firstName", firstNameString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if(lastNameString != null) {
                            try {
                                signupData.put("lastName", lastNameString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if(dobActualString != null) {
                            try {
                                signupData.put("dateOfBirth", dobActualString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if(genderString != null) {
                            try {
                                signupData.put("gender", genderString);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // The current token string is sent as sessionToken; logSignupRequest masks
                        // this field in its log copy.
                        if(accessToken != null) {
                            try {
                                signupData.put("sessionToken", AccessToken.getCurrentAccessToken().getToken());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Resubmits the form with signupData placed under request.facebook, so the
                        // page reloads with the profile.
                        submitSignup(SignupActivity.this, signupData);
                    }
                }
            });
        request.setParameters(params);
        // Runs asynchronously, so onCompleted is called later on the callback thread rather than
        // before this method returns.
        request.executeAsync();
    }
}
