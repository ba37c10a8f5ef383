/*
 * Gathers the venue lookups. findVenues delegates to the app's VenueFinder, while load and
 * checkAvailability call the API asynchronously and give their listener null on success or a
 * FinderResult error. findNearbyVenues fetches synchronously, and like load it passes each served
 * venue through VenueFinder.storeVenue. query works only on the items the VenueFinder already
 * holds, filtering and sorting on their JSON fields, and sortByDistance orders a given list in
 * place.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.ixvonor.data.Venue;
import com.ixvonor.events.EventRearMenuUpdated;
import com.obtavo.txdvenues.R;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Finds venues: the served list, one venue, venues near a place, and queries of the served list by field. */
public class DataLoader {

    public interface VenueFinderListener {
        void onResult(FinderResult result);
    }

    private final Context context;

    public DataLoader(Context context) {
        this.context = context;
    }

    /** Loads the served venues (with their towns, counties and countries). */
    public void findVenues(Activity activity, final VenueFinderListener listener) {
        AppDataManager.getInstance().getVenueFinder().fetchVenues(activity, new VenueFinder.OnCompletionListener() {
            @Override
            public void onFinderCompleted(FinderResult result) {
                listener.onResult(result);
            }
        });
    }

    /** Loads one venue again (-1: the selected one) with its rear menu, and posts EventRearMenuUpdated. */
    public void load(Activity activity, long venueId, final VenueFinderListener listener) {
        // A negative id stands for the selected venue, so -1 reloads that one.
        long id = venueId < 0 ? AppDataManager.getInstance().getSelectedVenueId() : venueId;
        Map<String, String> params = new HashMap<>();
        params.put("id", String.valueOf(id));
        ApiClient.getInstance().getAsync(activity.getString(R.string.settings_api_method_venues), params, new ApiClient.Callback() {
            @Override
            public void onResult(JSONObject result, FinderResult error) {
                if (error == null) {
                    // Any parse or store failure replaces the result with the default error;
                    // venues stored before the failure stay stored, but the event is then not
                    // posted.
                    try {
                        JSONArray venues = result.getJSONArray("venues");
                        for (int i = 0; i < venues.length(); i++) {
                            VenueFinder.storeVenue(venues.getJSONObject(i));
                        }
                        // Sticky, so subscribers that register after the post still receive the
                        // latest update.
                        EventBus.getDefault().postSticky(new EventRearMenuUpdated());
                    } catch (Exception e) {
                        error = FinderResult.defaultError();
                    }
                }
                // Null on success, so callers test the argument for null.
                listener.onResult(error);
            }
        });
    }

    /** Checks that the server answers; null when it does. */
    public void checkAvailability(Activity activity, final VenueFinderListener listener) {
        // The reply body is ignored; only whether the config request failed matters.
        ApiClient.getInstance().getAsync(activity.getString(R.string.settings_api_method_config), null, new ApiClient.Callback() {
            @Override
            public void onResult(JSONObject result, FinderResult error) {
                listener.onResult(error);
            }
        });
    }

    /** The venues within radius miles of the place, nearest first, at most limit; blocks, so call it off the main thread. */
    public List<Venue> findNearbyVenues(LatLng location, int radius, int limit) {
        List<Venue> found = new ArrayList<>();
        // A null place returns an empty list without making a request.
        if (location == null) {
            return found;
        }
        Map<String, String> params = new HashMap<>();
        params.put("lat", String.valueOf(location.latitude));
        params.put("lng", String.valueOf(location.longitude));
        params.put("radius", String.valueOf(radius));
        params.put("limit", String.valueOf(limit));
        try {
            // A blocking call. Any exception is printed, and the venues stored before it are
            // returned, so a request that fails outright returns an empty list.
            JSONArray venues = ApiClient.getInstance().get(context.getString(R.string.settings_api_method_venues), params).getJSONArray("venues");
            for (int i = 0; i < venues.length(); i++) {
                found.add(VenueFinder.storeVenue(venues.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return found;
    }

    /** The served venues that match every filter, sorted by the sort fields in turn. */
    public List<VenueItem> query(List<FilterParam> filters, List<SortParam> sorts) {
        List<VenueItem> out = new ArrayList<>();
        for (VenueItem item : AppDataManager.getInstance().getVenueFinder().getItems()) {
            boolean match = true;
            // Every filter must match. CONTAINS compares text ignoring case, any other comparison
            // needs equal text, and a missing field fails the filter; e.g. a CONTAINS filter "bar"
            // matches the name "The Barn".
            for (FilterParam f : filters) {
                Object v = item.getJson().opt(f.getField());
                if (f.getComparison() == FilterParam.CONTAINS) {
                    match &= v != null && String.valueOf(v).toLowerCase().contains(String.valueOf(f.getValue()).toLowerCase());
                } else {
                    match &= v != null && String.valueOf(v).equals(String.valueOf(f.getValue()));
                }
            }
            if (match) {
                out.add(item);
            }
        }
        Collections.sort(out, new Comparator<VenueItem>() {
            @Override
            public int compare(VenueItem a, VenueItem b) {
                // Sort fields are tried in order until one differs; DESCENDING flips only that
                // field's result, so missing values then come last.
                for (SortParam s : sorts) {
                    int c = compareValues(a.getJson().opt(s.getField()), b.getJson().opt(s.getField()));
                    if (c != 0) {
                        return s.getOrder() == SortOrder.DESCENDING ? -c : c;
                    }
                }
                return 0;
            }
        });
        return out;
    }

    /** Numbers by value, anything else as text ignoring case; a missing value sorts first. */
    static int compareValues(Object a, Object b) {
        // Nulls sort before any value and are equal to each other.
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        // Two numbers compare by value, so 2 sorts before 10. If either value is not a number,
        // both are compared as text, where "10" comes before "2".
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }

    /** Sorts the venues nearest first from the place. */
    public static void sortByDistance(final LatLng from, List<Venue> venues) {
        // Each distance is worked out once, in metres, before sorting rather than in every
        // comparison.
        final Map<Venue, Float> distance = new HashMap<>();
        for (Venue v : venues) {
            float[] d = new float[1];
            Location.distanceBetween(from.latitude, from.longitude, v.getLatitude(), v.getLongitude(), d);
            distance.put(v, d[0]);
        }
        Collections.sort(venues, new Comparator<Venue>() {
            @Override
            public int compare(Venue a, Venue b) {
                // Compares the precomputed distances; the caller's list itself is reordered.
                return Float.compare(distance.get(a), distance.get(b));
            }
        });
    }
}
