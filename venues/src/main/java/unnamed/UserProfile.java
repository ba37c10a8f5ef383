package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvonor.data.LoyaltyCard;
import com.ixvonor.data.LoyaltyCardDao;
import com.ixvonor.data.User;
import com.ixvonor.data.UserDao;

import java.util.List;
import java.util.UUID;

/**
 * The app user as kept on the device: the signed-in user's names and email are the one row of the greenDAO User
 * table (signed in while it is there), the loyalty card the one row of LoyaltyCard, the rest sits in preferences.
 */
public class UserProfile {

    private final SharedPreferences prefs;
    private User user;
    private boolean loaded;

    public UserProfile(Context context) {
        prefs = context.getSharedPreferences("txd_user", Context.MODE_PRIVATE);
        if (!prefs.contains("deviceId")) {
            prefs.edit().putString("deviceId", UUID.randomUUID().toString()).apply();
        }
    }

    /** Reads the kept user again from the database. */
    public void load() {
        UserDao dao = AppDataManager.getInstance().getDaoSession().getUserDao();
        java.util.List<User> rows = dao.loadAll();
        user = rows.isEmpty() ? null : rows.get(0);
        loaded = true;
    }

    private User user() {
        if (!loaded) {
            load();
        }
        return user;
    }

    /** Keeps the user's row, made when the first field is set. */
    private void save(User changed) {
        UserDao dao = AppDataManager.getInstance().getDaoSession().getUserDao();
        dao.deleteAll();
        dao.insert(changed);
        user = changed;
    }

    private User editable() {
        User u = user();
        return u != null ? u : new User("", "", "", "");
    }

    /** Forgets the signed-in user: the row and the account's preferences. */
    public void signOut() {
        AppDataManager.getInstance().getDaoSession().getUserDao().deleteAll();
        user = null;
        AppDataManager.getInstance().getDaoSession().getLoyaltyCardDao().deleteAll();
        prefs.edit().remove("authToken").apply();
    }

    public boolean isLoggedIn() {
        return user() != null && !user().getEmailAddress().isEmpty();
    }

    public String getAuthToken() {
        return prefs.getString("authToken", null);
    }

    public String getEmailAddress() {
        return user() == null || user().getEmailAddress().isEmpty() ? null : user().getEmailAddress();
    }

    public String getDeviceId() {
        return prefs.getString("deviceId", "");
    }

    public String getFirstName() {
        return user() == null ? "" : user().getFirstName();
    }

    /** The name the user is greeted by. */
    public String getName() {
        return getFirstName();
    }

    public String getLastName() {
        return user() == null ? "" : user().getLastName();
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

    public void setEmailAddress(String emailAddress) {
        User u = editable();
        u.setEmailAddress(emailAddress);
        save(u);
    }

    public void setFirstName(String firstName) {
        User u = editable();
        u.setFirstName(firstName);
        save(u);
    }

    public void setLastName(String lastName) {
        User u = editable();
        u.setLastName(lastName);
        save(u);
    }

    /** The loyalty card: the one row of the greenDAO LoyaltyCard table, or a blank one. */
    private LoyaltyCard card() {
        List<LoyaltyCard> rows = AppDataManager.getInstance().getDaoSession().getLoyaltyCardDao().loadAll();
        return rows.isEmpty() ? new LoyaltyCard("", "") : rows.get(0);
    }

    /** Keeps the card as the table's one row. */
    private void saveCard(LoyaltyCard card) {
        LoyaltyCardDao dao = AppDataManager.getInstance().getDaoSession().getLoyaltyCardDao();
        dao.deleteAll();
        dao.insert(card);
    }

    /** The loyalty card's number (the "loyalty" the sign-up page hands back, or the server's card). */
    public String getCardNumber() {
        return card().getCardNumber();
    }

    public void setCardNumber(String cardNumber) {
        LoyaltyCard card = card();
        card.setCardNumber(cardNumber == null ? "" : cardNumber);
        saveCard(card);
    }

    public String getCardName() {
        return card().getCardName();
    }

    public void setCardName(String cardName) {
        LoyaltyCard card = card();
        card.setCardName(cardName == null ? "" : cardName);
        saveCard(card);
    }

    /** The code the loyalty card's QR code carries: its number. */
    public String getLoyaltyCode() {
        return getCardNumber();
    }

    public String getLoyaltyCardName() {
        return getCardName();
    }

    /** When the basket's last order was placed (ms), and the table it was for. */
    public void saveOrderTime(long basketId, long time) {
        prefs.edit().putLong("orderTime_" + basketId, time).putString("orderTable_" + basketId, AppDataManager.getInstance().getBasket().getTableNumber()).apply();
    }

    public long getOrderTime(long basketId) {
        return prefs.getLong("orderTime_" + basketId, 0L);
    }

    public String getOrderTable(long basketId) {
        return prefs.getString("orderTable_" + basketId, null);
    }
}
