/*
 * Lists offer titles for the current venue, read from the offer DAO by venue id. The offers list
 * and the adapter rows are filled in the same order, so a tapped position maps to its Offer, whose
 * id goes to OfferActivity as "OfferID". While the fragment is resumed, a REFRESH broadcast
 * re-reads the database; onResume also asks the current venue to refresh its offers from the
 * server.
 */
package unnamed;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvonor.data.Offer;
import com.ixvonor.data.Venue;
import com.obtavo.txdvenues.OfferActivity;
import com.obtavo.txdvenues.R;

import java.util.ArrayList;
import java.util.List;

/** The venue's offers (iorder://menu/offers) as kept in the database, refreshed from the server each showing; an offer opens OfferActivity. */
public class OffersFragment extends Fragment {

    private final List<Offer> offers = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts only redraw the list while
     * the fragment is showing.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showOffers();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_offers, container, false);
        AppConfig.getInstance().styleView(v);
        emptyView = (TextView) v.findViewById(R.id.tv_offersEmpty);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) v.findViewById(R.id.lv_offers);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes offers, which showOffers keeps parallel to the adapter's
                // titles.
                startActivity(new Intent(getActivity(), OfferActivity.class).putExtra("OfferID", offers.get(position).getId()));
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle("Latest Offers");
        getActivity().registerReceiver(refreshReceiver, new IntentFilter("android.intent.action.REFRESH"));
        // Shows the stored offers straight away, before the venue's refresh is requested.
        showOffers();
        AppDataManager.getInstance().getCurrentVenue().refreshOffers();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(refreshReceiver);
    }

    private void showOffers() {
        Venue venue = AppDataManager.getInstance().getCurrentVenue();
        // Both lists are cleared and refilled together so their positions stay aligned.
        offers.clear();
        offers.addAll(AppDataManager.getInstance().getDaoSession().getOfferDao().findByVenueId(venue.getId()));
        adapter.clear();
        for (Offer offer : offers) {
            adapter.add(offer.getTitle());
        }
        emptyView.setText("There are no offers at " + venue.getName() + " right now.");
        // The empty message is visible only when the venue has no offers.
        emptyView.setVisibility(offers.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
