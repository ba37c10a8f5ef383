/*
 * An ArrayAdapter over Venue rows that inflates the supplied layout and fills three TextViews for
 * each row. Distances are measured from the coordinates last passed to setLocation, which stay 0,0
 * until it is called, and setVenues replaces the whole list.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvonor.data.Venue;
import com.obtavo.txdvenues.R;

import java.util.List;
import java.util.Locale;

/** The nearby venues list: name, address and distance in miles from the set location. */
public class NearbyVenueAdapter extends ArrayAdapter<Venue> {

    private final int layout;
    private double latitude;
    private double longitude;

    public NearbyVenueAdapter(Context context, List<Venue> venues, int layout) {
        super(context, layout, venues);
        this.layout = layout;
    }

    /**
     * Only stores the point; rows show the new distance the next time getView runs for them.
     */
    public void setLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public void setVenues(List<Venue> venues) {
        clear();
        addAll(venues);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycles the row view when the list offers one.
        View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        Venue venue = getItem(position);
        float[] metres = new float[1];
        // distanceBetween writes metres into the first array slot; dividing by 1609.344 metres per
        // mile turns 2414 m into "1.5 miles", and Locale.UK keeps the decimal point a dot.
        Location.distanceBetween(latitude, longitude, venue.getLatitude(), venue.getLongitude(), metres);
        ((TextView) v.findViewById(R.id.tv_venueName)).setText(venue.getName());
        ((TextView) v.findViewById(R.id.tv_venueAddress)).setText(venue.getAddressLine1() + ", " + venue.getTownName());
        ((TextView) v.findViewById(R.id.tv_venueDistance)).setText(String.format(Locale.UK, "%.1f miles", metres[0] / 1609.344));
        return v;
    }
}
