/*
 * Keeps the server's app config as string settings and turns them into labels, switches and view
 * styling. setListener triggers a load through ApiClient.getAsync, and the reply's "settings"
 * object is copied into the map. The listener that is set when the answer arrives is told the
 * outcome. The getters read the map with fallbacks, so before a load, or for a missing key, they
 * return built-in defaults. Colours go through ColorHelper.parseColor before they are applied to
 * views.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.views.AlertDialogBuilder;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app config the server serves (R.string.settings_api_method_config): labels, switches and colours by key.
 * It loads when the first listener is set; the listener hears the result (null on success).
 */
public class AppConfig {

    public interface Listener {
        void onResult(FinderResult error);
    }

    /**
     * Set by init; getInstance returns null until then.
     */
    private static AppConfig instance;
    private final Context context;
    /**
     * Every value is kept as text; flag parses booleans on demand.
     */
    private final Map<String, String> settings = new HashMap<>();
    private Listener listener;
    /**
     * loaded is set only by a load that succeeds without requiring an upgrade; loading blocks a
     * second request while one is in flight.
     */
    private boolean loaded;
    private boolean loading;

    private AppConfig(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new AppConfig(context);
    }

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * Only one listener is held: a new one replaces the old, and null just detaches it.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
        if (listener == null) {
            return;
        }
        if (loaded) {
            // When the config is already loaded, the listener hears success at once, inside this
            // call, and no request is sent.
            listener.onResult(null);
        } else if (!loading) {
            load();
        }
    }

    private void load() {
        loading = true;
        Map<String, String> params = new HashMap<>();
        params.put("platform", "android");
        params.put("version", context.getString(R.string.settings_app_version));
        ApiClient.getInstance().getAsync(context.getString(R.string.settings_api_method_config), params, new ApiClient.Callback() {
            @Override
            public void onResult(JSONObject result, FinderResult error) {
                // loading is cleared before anything else, so after a failure the next setListener
                // starts a fresh load.
                loading = false;
                if (error == null) {
                    JSONObject s = result.optJSONObject("settings");
                    if (s != null) {
                        for (java.util.Iterator<String> keys = s.keys(); keys.hasNext(); ) {
                            String k = keys.next();
                            // optString stores numbers and booleans as their text, so true becomes
                            // "true". Keys from the reply overwrite existing ones and are kept
                            // even when an upgrade is then required.
                            settings.put(k, s.optString(k));
                        }
                    }
                    // An upgrade requirement becomes error 426 with the server's message, or
                    // "Please update %s." when it sends none; loaded stays false, so a later
                    // setListener loads again.
                    if (result.optBoolean("upgradeRequired")) {
                        error = new FinderResult(426, "Update Required", result.optString("message", "Please update %s."));
                    } else {
                        loaded = true;
                    }
                }
                // The listener field is read now, not when the load began, so a replacement set in
                // the meantime is the one told.
                if (listener != null) {
                    listener.onResult(error);
                }
            }
        });
    }

    private String get(String key, String fallback) {
        String v = settings.get(key);
        // An empty value counts as missing and gives the fallback.
        return v == null || v.isEmpty() ? fallback : v;
    }

    private boolean flag(String key, boolean fallback) {
        String v = settings.get(key);
        // Only a missing key gives the fallback. Any present value other than "true", in any
        // letter case, reads as false, so "yes" turns a true default off.
        return v == null ? fallback : Boolean.parseBoolean(v);
    }

    public void showDialog(AlertDialogBuilder builder) {
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Each getter returns the config value, or the default shown when the value is absent or
     * empty.
     */
    public String getStatusBarColor() { return get("statusBar.color", "#1B3A4B"); }

    public String getToolbarColor() { return get("navBar.backgroundColor", "#24506A"); }

    public String getIconColor() { return get("navBar.iconColor", "#FFFFFF"); }

    public String getTitleColor() { return get("navBar.titleColor", "#FFFFFF"); }

    /** "uppercase", "lowercase" or anything else for titles as they are. */
    public String getTitleCase() { return get("navBar.titleCase", "none"); }

    public String getTitleFont() { return get("navBar.titleFont", ""); }

    public String getFontName() { return get("font.name", ""); }

    public String getThemeColour() { return get("theme.colour", "#24506A"); }

    public String getListSeparatorColor() { return get("tableView.row.separatorColor", "#DDDDDD"); }

    public String getVenueName() { return get("venue.name", "Venue"); }

    /**
     * Falls back through venue.name, so with neither key set the label is "Venue".
     */
    public String getVenueLabel() { return get("venue.label", getVenueName()); }

    /**
     * Without venue.pluralName it adds "s" to the venue name, so "Pub" gives "Pubs".
     */
    public String getVenuePluralName() { return get("venue.pluralName", getVenueName() + "s"); }

    public String getVenuesLabel() { return get("venues.label", getVenuePluralName()); }

    public String getSignUpButtonText() { return get("signUp.buttonText", "Sign Up"); }

    public String getLoyaltyCardTitle() { return get("loyalty.title", "Loyalty Card"); }

    /**
     * Every switch here except the CVV check defaults to off.
     */
    public boolean isLoyaltyCardEnabled() { return flag("loyalty.enabled", false); }

    public Boolean getShowPrices() { return flag("venues.showPrices", false); }

    public Boolean getShowImages() { return flag("venues.showImages", false); }

    public boolean isTabsEnabled() { return flag("venues.tabsEnabled", false); }

    public boolean isPrimaryVenueSortEnabled() { return flag("venues.primarySort", false); }

    public boolean isSecondaryVenueSortEnabled() { return flag("venues.secondarySort", false); }

    /** The basket's button that sends it to be checked and priced. */
    public String getSubmitButtonText() { return get("basket.submitButtonText", "Check Prices"); }

    /** A summary row under a list (the basket's table and subtotal, the order's table and total). */
    public void styleSummaryRow(View row, boolean tappable) {
        // The tappable flag picks both the key and its default: summaryRow.tappableColor or
        // #F5F9FC for tappable rows, summaryRow.backgroundColor or #FFFFFF for the rest.
        row.setBackgroundColor(ColorHelper.parseColor(get(tappable ? "summaryRow.tappableColor" : "summaryRow.backgroundColor", tappable ? "#F5F9FC" : "#FFFFFF")));
    }

    /** The card checks the payment asks for: the CVV, the post code and 3-D Secure. */
    public boolean isCvvChallenged() { return flag("payment.challengeCvv", true); }

    public boolean isPostCodeChallenged() { return flag("payment.challengePostCode", false); }

    public boolean isThreeDSecureUsed() { return flag("payment.use3DSecure", false); }

    /** Where the menus show the venue's wait time: none, top or bottom. */
    public String getWaitTimePosition() { return get("waitTime.position", "none"); }

    /** The wait time's text, its one %s the minutes. */
    public String getWaitTimeFormat() { return get("waitTime.format", "Current wait time: %s mins"); }

    public String getWaitTimeBackgroundColor() { return get("waitTime.backgroundColor", "#FFF3CD"); }

    public String getWaitTimeTextColor() { return get("waitTime.textColor", "#333333"); }

    /** A menu tab's title in the title case setting. */
    public String formatTabTitle(String title) {
        // Case mapping uses Locale.UK, so the device language doesn't change the result; a null
        // title comes back null.
        if (title != null && getTitleCase().equalsIgnoreCase("uppercase")) {
            return title.toUpperCase(java.util.Locale.UK);
        }
        if (title != null && getTitleCase().equalsIgnoreCase("lowercase")) {
            return title.toLowerCase(java.util.Locale.UK);
        }
        return title;
    }

    /** Applies "method=key" styles, e.g. "setBackgroundColor=tableView.row.separatorColor". */
    public void applyStyle(View view, String style) {
        // Parts are split on ";" and each part on its first "=", with spaces trimmed, and only
        // setBackgroundColor is understood. The colour is read straight from settings with no
        // fallback, so a missing key leaves the view unchanged. For example,
        // "setBackgroundColor=menu.backgroundColor;setTextColor=x" applies only its first part.
        for (String part : style.split(";")) {
            String[] kv = part.split("=", 2);
            if (kv.length == 2 && kv[0].trim().equals("setBackgroundColor")) {
                String c = settings.get(kv[1].trim());
                if (c != null) {
                    view.setBackgroundColor(ColorHelper.parseColor(c));
                }
            }
        }
    }

    public void tintIcon(Drawable icon) {
        if (icon != null) {
            // SRC_ATOP paints the icon colour over the drawable's own pixels and keeps its
            // transparency; a null drawable is ignored.
            icon.setColorFilter(ColorHelper.parseColor(getIconColor()), PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void styleButton(Button button) {
        button.setBackgroundColor(ColorHelper.parseColor(get("button.backgroundColor", "#24506A")));
        button.setTextColor(ColorHelper.parseColor(get("button.textColor", "#FFFFFF")));
    }

    public void styleText(TextView text) {
        text.setTextColor(ColorHelper.parseColor(get("text.color", "#333333")));
    }

    public void styleTitle(TextView title) {
        title.setTextColor(ColorHelper.parseColor(get("title.color", "#111111")));
    }

    public void styleView(View view) {
        view.setBackgroundColor(ColorHelper.parseColor(get("view.backgroundColor", "#FFFFFF")));
    }

    public void styleEmptyView(View view) {
        styleView(view);
    }

    public void styleMenuList(RecyclerView list) {
        list.setBackgroundColor(ColorHelper.parseColor(get("menu.backgroundColor", "#FFFFFF")));
    }

    public void styleTabs(TabLayout tabs) {
        tabs.setBackgroundColor(ColorHelper.parseColor(getToolbarColor()));
        // Unselected tabs use white at alpha CC, about 80%, and the selected tab uses the title
        // colour.
        tabs.setTabTextColors(ColorHelper.parseColor("#CCFFFFFF"), ColorHelper.parseColor(getTitleColor()));
    }

    public int dpToPx(float dp) {
        // Multiplies dp by the screen density and rounds: 16 dp at density 1.5 gives 24 px, and 3
        // dp at 1.5 gives 4.5, which rounds to 5.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public int toPixels(int dp) {
        return dpToPx(dp);
    }

    public boolean isApiLoggingEnabled() { return flag("api.logging", false); }

    /** Fills an empty view (rl_emptyView): its title, subtitle (a format with the app name as its argument), button text and image. */
    public void showEmptyView(View emptyView, String title, String subtitle, String buttonText, int image) {
        ((TextView) emptyView.findViewById(R.id.title_emptyView)).setText(title);
        ((TextView) emptyView.findViewById(R.id.subtitle_emptyView)).setText(subtitle == null ? null : String.format(subtitle, context.getString(R.string.settings_app_appname)));
        ((Button) emptyView.findViewById(R.id.btn_emptyView)).setText(buttonText);
        ((android.widget.ImageView) emptyView.findViewById(R.id.img_emptyView)).setImageResource(image);
    }
}
