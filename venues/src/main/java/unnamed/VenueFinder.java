/*
 * Loads venues, towns, counties and countries with four blocking API calls on a new background
 * thread, stores them in the greenDAO session and keeps the served venue JSON as VenueItems. The
 * outcome is reported on the activity's UI thread. On success the data manager is refreshed and
 * EventVenuesUpdated is posted before the listener runs, and any failure becomes one connection
 * error. storeVenue is static and can also be used alone to write a single served venue with its
 * sales areas, images and rear menu items.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.ixvonor.data.AztecSalesArea;
import com.ixvonor.data.Category;
import com.ixvonor.data.City;
import com.ixvonor.data.Country;
import com.ixvonor.data.County;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.Promotion;
import com.ixvonor.data.Tag;
import com.ixvonor.data.Venue;
import com.ixvonor.data.VenueImage;
import com.ixvonor.data.VenueImageDao;
import com.ixvonor.events.EventVenuesUpdated;
import com.obtavo.txdvenues.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the venue list with its towns, counties and countries from the server, stores them and
 * posts EventVenuesUpdated. The served venues are kept as VenueItems for DataLoader.query.
 */
public class VenueFinder {

    public interface OnCompletionListener {
        void onFinderCompleted(FinderResult result);
    }

    /**
     * Never changed in place: store swaps in a whole new list as its last step.
     */
    private List<VenueItem> items = new ArrayList<>();

    public List<VenueItem> getItems() {
        return items;
    }

    public void fetchVenues(final Activity activity, final OnCompletionListener listener) {
        // The application context is what the background thread uses for its string lookups.
        final Context c = activity.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                FinderResult error = null;
                try {
                    ApiClient api = ApiClient.getInstance();
                    Map<String, String> params = new HashMap<>();
                    params.put("sort", "name");
                    // The calls run one after another; the first one that fails or lacks its array
                    // throws and skips the rest, so store only runs once all four arrays are in
                    // hand.
                    JSONArray venues = api.get(c.getString(R.string.settings_api_method_venues), params).getJSONArray("venues");
                    JSONArray towns = api.get(c.getString(R.string.settings_api_method_towns), null).getJSONArray("towns");
                    JSONArray counties = api.get(c.getString(R.string.settings_api_method_counties), null).getJSONArray("counties");
                    JSONArray countries = api.get(c.getString(R.string.settings_api_method_countries), null).getJSONArray("countries");
                    store(venues, towns, counties, countries);
                } catch (Exception e) {
                    error = new FinderResult(1009, "Connection Problem", "%s could not load the venues.");
                }
                final FinderResult result = error;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh and the event happen only on success, but the listener is
                        // called either way, with null meaning success.
                        if (result == null) {
                            AppDataManager.getInstance().refresh();
                            EventBus.getDefault().post(new EventVenuesUpdated());
                        }
                        listener.onFinderCompleted(result);
                    }
                });
            }
        }).start();
    }

    private synchronized void store(JSONArray venues, JSONArray towns, JSONArray counties, JSONArray countries) throws JSONException {
        DaoSession s = AppDataManager.getInstance().getDaoSession();
        List<VenueItem> served = new ArrayList<>();
        List<Tag> tags = new ArrayList<>();
        for (int i = 0; i < venues.length(); i++) {
            JSONObject v = venues.getJSONObject(i);
            served.add(new VenueItem(v));
            storeVenue(v);
            // Tags are optional for each venue; a tag shared by several venues is added once per
            // venue, and insertOrReplaceInTx keeps one row per id.
            JSONArray t = v.optJSONArray("tags");
            for (int j = 0; t != null && j < t.length(); j++) {
                tags.add(new Tag((long) t.getJSONObject(j).getInt("id"), t.getJSONObject(j).getString("name")));
            }
        }
        List<City> cities = new ArrayList<>();
        for (int i = 0; i < towns.length(); i++) {
            cities.add(new City(towns.getString(i)));
        }
        // Cities, counties and countries are cleared and refilled, so each table holds just the
        // served entries. Tags and categories are only inserted or replaced by id, so earlier rows
        // that are no longer served stay.
        s.getCityDao().deleteAll();
        s.getCityDao().insertOrReplaceInTx(cities);
        List<County> cs = new ArrayList<>();
        for (int i = 0; i < counties.length(); i++) {
            cs.add(new County(counties.getString(i)));
        }
        s.getCountyDao().deleteAll();
        s.getCountyDao().insertOrReplaceInTx(cs);
        List<Country> ct = new ArrayList<>();
        for (int i = 0; i < countries.length(); i++) {
            JSONObject c = countries.getJSONObject(i);
            // A country without a sortOrder gets 0.
            ct.add(new Country(c.getString("countryCode"), c.getString("name"), c.optInt("sortOrder")));
        }
        s.getCountryDao().deleteAll();
        s.getCountryDao().insertOrReplaceInTx(ct);
        s.getTagDao().insertOrReplaceInTx(tags);
        List<Category> categories = new ArrayList<>();
        for (int i = 0; i < venues.length(); i++) {
            // Venues without a category are skipped, and categories shared by venues collapse to
            // one row per id.
            JSONObject cat = venues.getJSONObject(i).optJSONObject("category");
            if (cat != null) {
                categories.add(new Category(cat.getLong("id"), cat.getString("name")));
            }
        }
        s.getCategoryDao().insertOrReplaceInTx(categories);
        items = served;
    }

    /** Stores one served venue with its images and rear menu. */
    public static synchronized Venue storeVenue(JSONObject v) throws JSONException {
        DaoSession s = AppDataManager.getInstance().getDaoSession();
        long id = v.getLong("id");
        // The rear menu is optional; its id becomes the venue's rear menu reference, which is null
        // when there is none.
        JSONObject rear = v.optJSONObject("rearMenu");
        Venue venue = new Venue(id, v.getString("name"), v.optString("addressLine1"), v.optString("town"), v.optString("county"),
                v.optString("postcode"), v.optString("countryCode"), v.getDouble("latitude"), v.getDouble("longitude"),
                v.isNull("imageUrl") ? null : v.optString("imageUrl", null), v.optString("description"), v.optString("openingTimes"),
                v.optBoolean("comingSoon"), v.optBoolean("orderingEnabled"), v.optInt("primarySortKey"), v.optInt("secondarySortKey"),
                rear == null ? null : rear.getLong("id"));
        List<AztecSalesArea> areas = new ArrayList<>();
        JSONArray sa = v.optJSONArray("salesAreas");
        for (int i = 0; sa != null && i < sa.length(); i++) {
            areas.add(new AztecSalesArea(sa.getJSONObject(i).getLong("id")));
        }
        venue.setSalesAreas(areas);
        venue.setWaitTime(v.has("waitTime") ? v.getInt("waitTime") : null);
        // insertOrReplace keys on the venue id, so storing the same venue again overwrites its
        // row.
        s.getVenueDao().insertOrReplace(venue);
        // This venue's old images are deleted before the served ones go in, so its image rows
        // always match the latest list; passing a null id lets the database assign each image's
        // id.
        s.getVenueImageDao().queryBuilder().where(VenueImageDao.Properties.venueId.eq(id)).buildDelete().executeDeleteWithoutDetachingEntities();
        JSONArray images = v.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            s.getVenueImageDao().insert(new VenueImage(null, images.getString(i), id));
        }
        if (rear != null) {
            long rearId = rear.getLong("id");
            // The rear menu's existing items are removed and reinserted, each stored with its
            // index in the served array, which keeps the server's order.
            for (Promotion p : s.getRearMenuItemDao().findByRearMenuId(rearId)) {
                s.getRearMenuItemDao().delete(p);
            }
            JSONArray items = rear.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject p = items.getJSONObject(i);
                s.getRearMenuItemDao().insert(new Promotion(null, i, p.getString("url"), p.getString("title"), p.optString("type"),
                        p.optBoolean("visible", true), p.optBoolean("requireLogin"), p.optString("icon", null), p.optString("iconSelected", null), rearId));
            }
        }
        return venue;
    }
}
