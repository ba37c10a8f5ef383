package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** The app user as kept on the device; signed in once an auth token is set. */
public class UserProfile {

    private final SharedPreferences prefs;

    public UserProfile(Context context) {
        prefs = context.getSharedPreferences("txd_user", Context.MODE_PRIVATE);
        if (!prefs.contains("deviceId")) {
            prefs.edit().putString("deviceId", UUID.randomUUID().toString()).apply();
        }
    }

    public boolean isLoggedIn() {
        return getAuthToken() != null;
    }

    public String getAuthToken() {
        return prefs.getString("authToken", null);
    }

    public String getEmailAddress() {
        return prefs.getString("emailAddress", null);
    }

    public String getDeviceId() {
        return prefs.getString("deviceId", "");
    }

    public String getFirstName() {
        return prefs.getString("firstName", "");
    }

    public String getLastName() {
        return prefs.getString("lastName", "");
    }

    /** The sales area ordered from, -1 when none is chosen. */
    public long getSalesAreaId() {
        return prefs.getLong("salesAreaId", -1L);
    }

    public void setSalesAreaId(long salesAreaId) {
        prefs.edit().putLong("salesAreaId", salesAreaId).apply();
    }

    public void setAutoLaunch(boolean autoLaunch) {
        prefs.edit().putBoolean("autoLaunch", autoLaunch).apply();
    }

    public boolean isFavouritePromptShown() {
        return prefs.getBoolean("favouritePromptShown", false);
    }

    public void setFavouritePromptShown(boolean shown) {
        prefs.edit().putBoolean("favouritePromptShown", shown).apply();
    }
}
