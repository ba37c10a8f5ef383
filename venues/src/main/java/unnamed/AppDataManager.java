package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.ixvonor.data.AztecSalesArea;
import com.ixvonor.data.Basket;
import com.ixvonor.data.Category;
import com.ixvonor.data.Tag;
import com.ixvonor.data.CityDao;
import com.ixvonor.data.Country;
import com.ixvonor.data.County;
import com.ixvonor.data.City;
import com.ixvonor.data.CountryDao;
import com.ixvonor.data.CountyDao;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.Offer;
import com.ixvonor.data.OfferDao;
import com.ixvonor.data.Venue;
import com.ixvonor.data.VenueDao;
import com.ixvonor.events.EventLocationUpdated;
import com.obtavo.txdvenues.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The app's session: the DAO session, the selected venue, the user, the loaded lists and the device location. */
public class AppDataManager {

    private static AppDataManager instance;
    private final Context context;
    private final SharedPreferences prefs;
    private final DataLoader dataLoader;
    private final VenueFinder venueFinder = new VenueFinder();
    private final ProfileObserver profileObserver = new ProfileObserver();
    private final MenuService menuService;
    private final TableService tableService = new TableService();
    private final BasketService basketService = new BasketService();
    private final Order order = new Order();
    private UserProfile userProfile;
    private DaoSession daoSession;
    private List<Venue> venues;
    private List<Country> countries;
    private List<Tag> tags;
    private List<Category> categories;
    private LatLng currentLocation;
    private Basket basket;
    private AztecSalesArea salesArea;
    private LocationListener locationListener;

    private AppDataManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("txd_session", Context.MODE_PRIVATE);
        dataLoader = new DataLoader(context);
        menuService = new MenuService(context);
    }

    public static void init(Context context) {
        instance = new AppDataManager(context);
        UserDataManager.init(context);
    }

    public static AppDataManager getInstance() {
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public DataLoader getDataLoader() {
        return dataLoader;
    }

    public VenueFinder getVenueFinder() {
        return venueFinder;
    }

    public MenuService getMenuService() {
        return menuService;
    }

    public BasketService getBasketService() {
        return basketService;
    }

    /** The order the basket check made, for the payment step. */
    public Order getOrder() {
        return order;
    }

    /** The account a payment token is asked for: the checked basket's order id. */
    public String getAccountId() {
        return order.orderId;
    }

    public TableService getTableService() {
        return tableService;
    }

    public ProfileObserver getProfileObserver() {
        return profileObserver;
    }

    public UserProfile getUserProfile() {
        return UserDataManager.getInstance().getUserProfile();
    }

    public boolean isLoggedIn() {
        return getUserProfile().isLoggedIn();
    }

    /** The sign-up page edits the account's details when someone is signed in. */
    public boolean isEditingDetails() {
        return isLoggedIn();
    }

    /** The sign-up page: the API's signup method (R.string.settings_api_method_signup) under its base URL. */
    public String getSignupUrl() {
        return ApiClient.getInstance().getBaseUrl() + context.getString(R.string.settings_api_method_signup);
    }

    /** The API's one address for a request that names its method in the body (the terms page). */
    public String getApiUrl() {
        return ApiClient.getInstance().getBaseUrl();
    }

    /** The balance page: the API's loyaltybalance method (R.string.settings_api_method_loyaltybalance) under its base URL. */
    public String getLoyaltyUrl() {
        return ApiClient.getInstance().getBaseUrl() + context.getString(R.string.settings_api_method_loyaltybalance);
    }

    /** Whether API requests are written to log files (the config's "api.logging"). */
    public boolean isLoggingEnabled() {
        return AppConfig.getInstance().isApiLoggingEnabled();
    }

    /** The fields every API request carries: the platform, the app version, the device and the signed-in user's email. */
    public JSONObject getBaseRequest() {
        JSONObject request = new JSONObject();
        try {
            request.put("platform", "android");
            request.put("appVersion", context.getString(R.string.settings_app_version));
            request.put("deviceId", getUserProfile().getDeviceId());
            request.putOpt("emailAddress", getUserProfile().getEmailAddress());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return request;
    }

    /** The id of the selected venue, -1 when none is. */
    public long getSelectedVenueId() {
        return prefs.getLong("selectedVenueId", -1L);
    }

    public void setSelectedVenueId(long venueId) {
        prefs.edit().putLong("selectedVenueId", venueId).apply();
    }

    /** The selected venue, or null when none is selected or it is not stored. */
    public Venue getCurrentVenue() {
        long id = getSelectedVenueId();
        return id < 0 || daoSession == null ? null : daoSession.getVenueDao().load(id);
    }

    /** The basket of the selected venue, or null when none is selected; the same one while the venue stays selected. */
    public Basket getBasket() {
        long id = getSelectedVenueId();
        if (id < 0) {
            return null;
        }
        if (basket == null || basket.getId() != id) {
            basket = new Basket(id, daoSession, prefs);
        }
        return basket;
    }

    /**
     * Downloads the venue's offers (R.string.settings_api_method_offers) into the database in place of those kept, then
     * broadcasts REFRESH for the screens that show them; on an error the kept ones stay.
     */
    public void refreshOffers(final long venueId) {
        Map<String, String> params = new HashMap<>();
        params.put("venueId", String.valueOf(venueId));
        ApiClient.getInstance().getAsync(context.getString(R.string.settings_api_method_offers), params, new ApiClient.Callback() {
            @Override
            public void onResult(JSONObject result, FinderResult error) {
                JSONArray offers = result == null ? null : result.optJSONArray("offers");
                if (error != null || offers == null) {
                    return;
                }
                OfferDao dao = daoSession.getOfferDao();
                dao.deleteInTx(dao.findByVenueId(venueId));
                for (int i = 0; i < offers.length(); i++) {
                    JSONObject o = offers.optJSONObject(i);
                    dao.insertOrReplace(new Offer(o.optLong("id"), venueId, o.optString("title"), o.optString("details"), o.optString("imageUrl", null), o.optString("claimCode", ""), i));
                }
                context.sendBroadcast(new Intent("android.intent.action.REFRESH"));
            }
        });
    }

    /** A stored venue by id, or null. */
    public Venue getVenue(long venueId) {
        return daoSession.getVenueDao().load(venueId);
    }

    /** The user (the signed-in one while an email is kept). */
    public UserProfile getUser() {
        return getUserProfile();
    }

    /** The basket of the venue whose sales area this is, for that area; the session's one when that venue is selected. */
    public Basket getBasketForSalesArea(Long salesAreaId) {
        for (Venue venue : daoSession.getVenueDao().loadAll()) {
            for (AztecSalesArea area : venue.getSalesAreas()) {
                if (area.getId().equals(salesAreaId)) {
                    Basket found = venue.getId() == getSelectedVenueId() ? getBasket() : new Basket(venue.getId(), daoSession, prefs);
                    found.setSalesAreaId(salesAreaId);
                    return found;
                }
            }
        }
        return null;
    }

    /** The baskets' lines were written to the database: the session's basket reads them again. */
    public void saveBaskets() {
        if (basket != null) {
            basket.resetItems();
        }
    }

    /** The sales area ordered from (the user's), with its tables and table choice; its id is -1 when none is chosen. */
    public AztecSalesArea getSalesArea() {
        long id = getUserProfile().getSalesAreaId();
        if (salesArea == null || salesArea.getId() != id) {
            salesArea = new AztecSalesArea(id);
        }
        long venueId = getSelectedVenueId();
        salesArea.setLastOrder(getUserProfile().getOrderTime(venueId), getUserProfile().getOrderTable(venueId));
        return salesArea;
    }

    /** Reads the lists again from the database: venues by name, countries, as the finder last stored them. */
    public void refresh() {
        venues = daoSession.getVenueDao().queryBuilder().orderAsc(VenueDao.Properties.Name).list();
        countries = daoSession.getCountryDao().queryBuilder().orderAsc(CountryDao.Properties.SortOrder).list();
    }

    public List<Venue> getVenues() {
        return venues;
    }

    public void setVenues(List<Venue> venues) {
        this.venues = venues;
    }

    public List<Country> getCountries() {
        return countries;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
    }

    public List<County> getCounties() {
        return daoSession.getCountyDao().queryBuilder().orderAsc(CountyDao.Properties.County).list();
    }

    public List<City> getCities() {
        return daoSession.getCityDao().queryBuilder().orderAsc(CityDao.Properties.City).list();
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories;
    }

    /** POSTs data to the API method; blocks, so call it off the main thread. Null when the call fails. */
    public JSONObject postRequest(String authToken, String method, Map<String, Object> data, Map<String, String> headers) {
        try {
            return ApiClient.getInstance().post(authToken, method, data);
        } catch (Exception e) {
            return null;
        }
    }

    public LatLng getCurrentLocation() {
        return currentLocation;
    }

    public boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /** Listens to the GPS and network providers; each fix is posted as EventLocationUpdated. */
    @SuppressLint("MissingPermission")
    public void startLocationUpdates() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationListener == null) {
            locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                    EventBus.getDefault().post(new EventLocationUpdated());
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
        }
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (lm.isProviderEnabled(provider)) {
                lm.requestLocationUpdates(provider, 60000L, 100f, locationListener);
                Location last = lm.getLastKnownLocation(provider);
                if (last != null) {
                    locationListener.onLocationChanged(last);
                }
            }
        }
    }

    /** Stops the GPS and network providers that startLocationUpdates started. */
    public void stopLocationUpdates() {
        if (locationListener != null) {
            ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }
}
