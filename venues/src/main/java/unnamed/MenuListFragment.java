/*
 * Lists the current venue's menus and opens one in SlidingMenuActivity, passing its menu id as the
 * "MenuID" extra. Each time the fragment resumes it first shows the menus the venue already holds,
 * then asks the MenuService to load them again and redraws them when that finishes. A load error
 * is shown in the empty-state text, with the app name put into its message. After a successful
 * load, an intent carrying "autolaunch" set to BasketActivity opens the basket, and the extra is
 * then removed.
 */
package unnamed;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvonor.data.Menu2;
import com.ixvonor.data.Venue;
import com.obtavo.txdvenues.BaseActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.SlidingMenuActivity;

import java.util.ArrayList;

/** The venue's menus, opened from the venue drawer ("order food"): downloaded again on each showing; a menu opens SlidingMenuActivity; the "autolaunch" extra opens the basket. */
public class MenuListFragment extends Fragment {

    /**
     * Built in onCreateView and refilled by showMenus, so onResume relies on the view having been
     * created first.
     */
    private ArrayAdapter<Menu2> adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_menulist, container, false);
        emptyView = (TextView) v.findViewById(R.id.tv_menusEmpty);
        // The rows are inflated by hand so that each one shows the menu's name and description,
        // not the ArrayAdapter's default text of the object.
        adapter = new ArrayAdapter<Menu2>(getActivity(), R.layout.listitem_menu, new ArrayList<Menu2>()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.listitem_menu, parent, false);
                Menu2 menu = getItem(position);
                ((TextView) row.findViewById(R.id.tv_menuName)).setText(menu.getName());
                ((TextView) row.findViewById(R.id.tv_menuDescription)).setText(menu.getDescription());
                return row;
            }
        };
        ListView list = (ListView) v.findViewById(R.id.lst_menus);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), SlidingMenuActivity.class);
                intent.putExtra("MenuID", adapter.getItem(position).getMenuId());
                startActivity(intent);
            }
        });
        return v;
    }

    /**
     * Runs on every return to the screen, so the menus are downloaded again each time, not only on
     * first creation.
     */
    @Override
    public void onResume() {
        super.onResume();
        final Venue venue = AppDataManager.getInstance().getCurrentVenue();
        getActivity().setTitle("Menus");
        // The venue's menus are drawn before the download, so the screen isn't blank while it
        // runs.
        showMenus(venue);
        AppDataManager.getInstance().getMenuService().loadMenus(venue.getId(), new MenuService.Callback() {
            @Override
            public void onComplete(FinderResult error) {
                // The load can finish after the fragment has been detached, when getString and
                // getActivity would fail, so the result is dropped then.
                if (!isAdded()) {
                    return;
                }
                if (error != null) {
                    // The error message is a format taking the app name, as with FinderResult's
                    // default errors.
                    emptyView.setText(String.format(error.getMessage(), getString(R.string.settings_app_appname)));
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    showMenus(venue);
                    // Asked for by a reorder (UserOrderActivity, selectVenueWithBasket): the basket opens once.
                    if ("BasketActivity".equals(getActivity().getIntent().getStringExtra("autolaunch"))) {
                        // Removed from the activity's intent before opening, so a later resume or
                        // reload doesn't open the basket again.
                        getActivity().getIntent().removeExtra("autolaunch");
                        ((BaseActivity) getActivity()).openBasket();
                    }
                }
            }
        });
    }

    /**
     * Rebuilds the rows from the venue's menus and shows the empty text only when there are none;
     * the text is reset on each call, replacing any error message from an earlier load.
     */
    private void showMenus(Venue venue) {
        adapter.clear();
        adapter.addAll(venue.getMenus());
        emptyView.setText("There are no menus at " + venue.getName() + " yet.");
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
