/*
 * Fills the favourites list row by row: each Favourite is matched by venue id to the venue held by
 * AppDataManager, and that venue's name and address lines are shown. When no stored venue matches,
 * the favourite's own name is shown with a blank address.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ixvonor.data.Favourite;
import com.ixvonor.data.Venue;
import com.obtavo.txdvenues.R;

import java.util.List;

/** The favourite venues: each one's name and address from the stored venue (the favourite's own name when it is not stored). */
public class FavouriteAdapter extends ArrayAdapter<Favourite> {

    /**
     * Kept here because the row layout is inflated by hand in getView rather than by ArrayAdapter.
     */
    private final int layout;

    public FavouriteAdapter(Context context, List<Favourite> favourites, int layout) {
        super(context, layout, favourites);
        this.layout = layout;
    }

    public void setItems(List<Favourite> favourites) {
        // ArrayAdapter's clear and addAll each notify the list by default, so the rows redraw
        // without a separate call.
        clear();
        addAll(favourites);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when the list passes one, so only the texts below change per
        // position.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
        Favourite favourite = getItem(position);
        // The venue is looked up on every bind, so a venue stored after the favourite was saved
        // still shows its current name and address.
        Venue venue = AppDataManager.getInstance().getVenue(favourite.getVenueId());
        ((TextView) row.findViewById(R.id.tv_venueName)).setText(venue != null ? venue.getName() : favourite.getName());
        ((TextView) row.findViewById(R.id.tv_venueAddress)).setText(venue != null ? venue.getAddressLines() : "");
        return row;
    }
}
