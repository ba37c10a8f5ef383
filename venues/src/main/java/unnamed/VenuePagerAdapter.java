/*
 * Builds the pages of a ViewPager of venue lists: one unfiltered page when the country list is
 * null, otherwise one page per country holding only that country's venues. Each page is a
 * SwipeRefreshLayout wrapping a RecyclerView driven by a VenueListAdapter. Venue taps and
 * pull-to-refresh both go to the PagerListener, with the position captured when the page was
 * built. Venues are read from AppDataManager when a page is instantiated, and setCountries
 * together with POSITION_NONE makes the pager rebuild every page from the current data.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.ixvonor.data.Country;
import com.ixvonor.data.Venue;

import java.util.ArrayList;
import java.util.List;

/** The venue list pages: one page of all venues, or one a country when tabs are on. Each page refreshes by pulling down. */
public class VenuePagerAdapter extends PagerAdapter {

    public interface PagerListener {
        void onVenueSelected(int position, Venue venue);

        void onPageRefresh(int position);
    }

    private final Activity activity;
    private final Boolean showImages;
    private final Boolean showPrices;
    private final PagerListener listener;
    private List<Country> countries;

    public VenuePagerAdapter(Activity activity, Boolean showImages, Boolean showPrices, List<Country> countries, PagerListener listener) {
        this.activity = activity;
        this.showImages = showImages;
        this.showPrices = showPrices;
        this.countries = countries;
        this.listener = listener;
    }

    public void setCountries(List<Country> countries) {
        this.countries = countries;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list means one "All" page, while an empty list gives zero pages.
        return countries == null ? 1 : countries.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return countries == null ? "All" : countries.get(position).getName();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged destroy and re-create all pages,
        // so a new country list or new venue data is shown rather than stale views.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        List<Venue> venues = new ArrayList<>();
        List<Venue> all = AppDataManager.getInstance().getVenues();
        // A null venue list is treated as empty, so the page shows an empty list instead of
        // throwing.
        for (Venue v : all == null ? new ArrayList<Venue>() : all) {
            // Country codes match case-insensitively, so a tab code "gb" takes a venue coded "GB".
            // A venue with a null code matches no tab, because equalsIgnoreCase(null) is false.
            if (countries == null || countries.get(position).getCountryCode().equalsIgnoreCase(v.getCountryCode())) {
                venues.add(v);
            }
        }
        final SwipeRefreshLayout refresh = new SwipeRefreshLayout(activity);
        // The tag "mSwipeRefreshLayout" plus the page index lets a caller find a page's view with
        // findViewWithTag, for example "mSwipeRefreshLayout2" for the third page.
        refresh.setTag("mSwipeRefreshLayout" + position);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        VenueListAdapter adapter = new VenueListAdapter(activity, showPrices, showImages, new VenueListAdapter.VenueListAdapterListener() {
            @Override
            public void onVenueClicked(int p, Venue venue) {
                listener.onVenueSelected(p, venue);
            }

            @Override
            public boolean onVenueLongClicked(int p, Venue venue) {
                // Returning false leaves long clicks unconsumed.
                return false;
            }

            @Override
            public void onVenueBound(int p, Venue venue) {
            }

            @Override
            public void onDataChanged() {
            }
        });
        adapter.setVenues(venues);
        list.setAdapter(adapter);
        refresh.addView(list);
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only the page index is passed on. This handler does not stop the spinner itself.
                listener.onPageRefresh(position);
            }
        });
        container.addView(refresh);
        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return refresh;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
