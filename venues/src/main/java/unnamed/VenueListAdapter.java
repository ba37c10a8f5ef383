/*
 * Shows venues in a RecyclerView from two lists: venues, the full set given to setVenues, and
 * shown, which is what gets bound and counted. The filter matches lowercased text against each
 * venue's name, town, county and postcode. Publishing a result stores the text in query, so a
 * later setVenues applies it again. The listener hears of each bind, each published filter, each
 * click and each long click.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixvonor.data.Venue;
import com.obtavo.txdvenues.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** A list of venues; its filter keeps those whose name, town, county or postcode holds the text. */
public class VenueListAdapter extends RecyclerView.Adapter<VenueListAdapter.Holder> implements Filterable {

    public interface VenueListAdapterListener {
        void onVenueClicked(int position, Venue venue);

        boolean onVenueLongClicked(int position, Venue venue);

        void onVenueBound(int position, Venue venue);

        void onDataChanged();
    }

    private final Context context;
    private final VenueListAdapterListener listener;
    private List<Venue> venues = new ArrayList<>();
    private List<Venue> shown = new ArrayList<>();
    /** The text of the last filter shown; new venues are filtered by it too. */
    private CharSequence query = "";

    public VenueListAdapter(Context context, Boolean showPrices, Boolean showImages, VenueListAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setVenues(List<Venue> venues) {
        this.venues = new ArrayList<>(venues);
        this.shown = new ArrayList<>(venues);
        // The full list is shown at once; with a stored query the filter then runs in the
        // background and replaces it when its result publishes.
        notifyDataSetChanged();
        if (query.length() > 0) {
            getFilter().filter(query);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.listitem_venue, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Venue venue = shown.get(position);
        // The position is captured at bind time, and both click listeners report that value.
        final int p = position;
        holder.name.setText(venue.getName());
        // For example, "Leeds, West Yorkshire".
        holder.address.setText(venue.getTownName() + ", " + venue.getCountyName());
        // Setting the note for every venue, including an empty one, stops a recycled row from
        // keeping "Coming soon".
        holder.note.setText(venue.isComingSoon() ? "Coming soon" : "");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onVenueClicked(p, venue);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return listener.onVenueLongClicked(p, venue);
            }
        });
        // Called on every bind, so the listener hears of each row as it is bound, again when it is
        // rebound.
        listener.onVenueBound(position, venue);
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence text) {
                // Trimmed and lowercased with the UK locale; a null or blank text keeps every
                // venue, since every string contains the empty string.
                String t = text == null ? "" : text.toString().trim().toLowerCase(Locale.UK);
                List<Venue> out = new ArrayList<>();
                for (Venue v : venues) {
                    // Joining the fields with newlines stops a match from spanning two fields: a
                    // venue named "Bar" in "Nottingham" gives "bar\nnottingham", so "barn" does
                    // not match.
                    String all = (v.getName() + "\n" + v.getTownName() + "\n" + v.getCountyName() + "\n" + v.getPostcode()).toLowerCase(Locale.UK);
                    if (all.contains(t)) {
                        out.add(v);
                    }
                }
                FilterResults r = new FilterResults();
                r.values = out;
                r.count = out.size();
                return r;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // The raw, untrimmed text is kept, and setVenues reapplies it exactly as it was
                // typed.
                query = text == null ? "" : text;
                shown = (List<Venue>) results.values;
                notifyDataSetChanged();
                // Runs after every published filter, including the ones that setVenues starts.
                listener.onDataChanged();
            }
        };
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView address;
        final TextView note;

        Holder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.tv_venueName);
            address = (TextView) v.findViewById(R.id.tv_venueAddress);
            note = (TextView) v.findViewById(R.id.tv_venueDistance);
        }
    }
}
