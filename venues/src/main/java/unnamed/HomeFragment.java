/*
 * Shows the current venue from AppDataManager as a title with its address below, the first address
 * line, town, county and postcode each on its own line.
 */
package unnamed;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvonor.data.Venue;
import com.obtavo.txdvenues.R;

/** A venue's home: its name and address. */
public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_text, container, false);
        // The current venue is read once when the view is built, so it must be set before this
        // fragment is shown.
        Venue venue = AppDataManager.getInstance().getCurrentVenue();
        ((TextView) v.findViewById(R.id.tv_title)).setText(venue.getName());
        ((TextView) v.findViewById(R.id.tv_body)).setText(venue.getAddressLine1() + "\n" + venue.getTownName() + "\n" + venue.getCountyName() + "\n" + venue.getPostcode());
        return v;
    }
}
