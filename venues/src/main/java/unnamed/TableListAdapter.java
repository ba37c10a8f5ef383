/*
 * Lists a sales area's tables in a RecyclerView. setTables replaces the whole list, and a Filter
 * narrows what is shown. The adapter keeps two lists: tables, holding everything set, and shown,
 * which getItemCount and binding read. setTables points both at one copy, and publishResults
 * points shown at the filter's new list. A click reports the row's current adapter position and
 * its bound table to the listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.ixvonor.data.AztecTable;
import com.obtavo.txdvenues.R;

import java.util.ArrayList;
import java.util.List;

/** The tables of a sales area, the order's current one in bold; the filter keeps the numbers that start with the typed text. */
public class TableListAdapter extends RecyclerView.Adapter<TableListAdapter.Holder> implements Filterable {

    public interface OnTableSelectedListener {
        void onTableSelected(int position, AztecTable table);
    }

    private final Context context;
    private final OnTableSelectedListener listener;
    /**
     * Compared with each table's number at bind time through equals on the table number, so a null
     * here matches no row.
     */
    private final String currentTableNumber;
    private List<AztecTable> tables = new ArrayList<>();
    private List<AztecTable> shown = new ArrayList<>();

    public TableListAdapter(Context context, OnTableSelectedListener listener, String currentTableNumber) {
        this.context = context;
        this.listener = listener;
        this.currentTableNumber = currentTableNumber;
    }

    public void setTables(List<AztecTable> tables) {
        // Copying keeps later changes to the caller's list out of the adapter; shown then refers
        // to this same copy until a filter publishes.
        this.tables = new ArrayList<>(tables);
        shown = this.tables;
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<AztecTable> found = new ArrayList<>();
                for (AztecTable table : tables) {
                    // A case-sensitive prefix match: the text "1" keeps tables "1", "12" and "105"
                    // but not "21", and an empty text keeps every table.
                    if (table.getTableNumber().startsWith(constraint.toString())) {
                        found.add(table);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter runs performFiltering on a worker thread and this method on the UI
                // thread, so shown only changes on the UI thread.
                shown = (List<AztecTable>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.listitem_table, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final AztecTable table = shown.get(position);
        holder.number.setText("Table " + table.getTableNumber());
        // Both styles are set explicitly, so a recycled row that showed the current table does not
        // stay bold.
        holder.number.setTypeface(null, table.getTableNumber().equals(currentTableNumber) ? Typeface.BOLD : Typeface.NORMAL);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so it follows moves since binding;
                // it is RecyclerView.NO_POSITION while the row is being removed.
                listener.onTableSelected(holder.getAdapterPosition(), table);
            }
        });
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView number;

        Holder(View v) {
            super(v);
            number = (TextView) v.findViewById(R.id.txtTableNumber);
        }
    }
}
