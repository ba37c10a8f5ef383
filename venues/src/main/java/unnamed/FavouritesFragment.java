/*
 * Builds the favourites screen once per view creation: it queries every Favourite through
 * greenDAO, newest bookmark first, and hands the list to FavouriteAdapter. Tapping a row resolves
 * the favourite's venue id through AppDataManager and passes that venue to the hosting
 * BaseActivity. The "Find" button opens VenueListActivity, and whichever of the list or the
 * empty-state panel fits the result is shown. Labels and styling come from AppConfig, so the venue
 * wording follows the app's configuration.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ixvonor.data.Favourite;
import com.ixvonor.data.FavouriteDao;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.VenueListActivity;

import java.util.List;

/** The user's favourite venues (iorder://user/favourites), newest first; one opens that venue, the empty state the venue list. */
public class FavouritesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_favourites, container, false);
        AppConfig.getInstance().styleView(v);
        getActivity().setTitle("My Favourite " + AppConfig.getInstance().getVenuesLabel());
        // Ordered descending on bookmarkedDate, so the most recently bookmarked favourite is row
        // 0; the list is read only here, so it refreshes when the view is created again.
        List<Favourite> favourites = AppDataManager.getInstance().getDaoSession().getFavouriteDao().queryBuilder().orderDesc(FavouriteDao.Properties.bookmarkedDate).list();
        // Final so the click listener below can read the tapped favourite from it.
        final FavouriteAdapter adapter = new FavouriteAdapter(getActivity(), favourites, R.layout.listitem_favourite_venue);
        ListView list = (ListView) v.findViewById(R.id.lv_favourites);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((BaseActivity) getActivity()).selectVenue(AppDataManager.getInstance().getVenue(adapter.getItem(position).getVenueId()));
            }
        });
        Button findVenues = (Button) v.findViewById(R.id.btn_findVenues);
        findVenues.setText("Find " + AppConfig.getInstance().getVenuesLabel());
        AppConfig.getInstance().styleButton(findVenues);
        findVenues.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity) getActivity()).openActivity(VenueListActivity.class, false);
            }
        });
        // Exactly one of the list and the empty panel is visible: an empty query hides the list
        // and shows the panel with the Find button.
        list.setVisibility(favourites.isEmpty() ? View.GONE : View.VISIBLE);
        v.findViewById(R.id.ll_favouritesEmpty).setVisibility(favourites.isEmpty() ? View.VISIBLE : View.GONE);
        return v;
    }
}
