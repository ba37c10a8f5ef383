/*
 * Flattens menu search results into one RecyclerView list: each menu name becomes a header row
 * followed by that menu's matching items. The rows are kept in one list of Objects, and the type
 * of each entry, String or MenuDisplayGroupItem, decides its view type, its layout and how it
 * binds. Header rows are inert; an item row shows the product name and its lowest portion price in
 * the current venue's currency, and reports taps to the listener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvonor.data.AztecPortion;
import com.ixvonor.data.MenuDisplayGroupItem;
import com.obtavo.txdvenues.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/** Menu search results: a header row per menu name, then the menu's matching products with their lowest price. */
public class MenuSearchAdapter extends RecyclerView.Adapter<MenuSearchAdapter.Holder> {

    public interface OnItemClickListener {
        void onMenuItemClick(MenuDisplayGroupItem menuItem);
    }

    private static final int HEADER = 0;
    private static final int ITEM = 1;

    private final Context context;
    private final int headerLayout;
    private final int itemLayout;
    private final OnItemClickListener listener;
    /** The rows: a String for a header, a MenuDisplayGroupItem for a product. */
    private final List<Object> rows = new ArrayList<>();

    /**
     * The header and item layouts are passed in; Holder tells them apart by whether
     * tv_drawerHeaderTitle exists in the inflated view.
     */
    public MenuSearchAdapter(Context context, int headerLayout, int itemLayout, ArrayList<String> menuNames, ArrayList<ArrayList<MenuDisplayGroupItem>> items, OnItemClickListener listener) {
        this.context = context;
        this.headerLayout = headerLayout;
        this.itemLayout = itemLayout;
        this.listener = listener;
        setResults(menuNames, items);
    }

    /** menuNames.get(i) heads items.get(i). */
    public void setResults(ArrayList<String> menuNames, ArrayList<ArrayList<MenuDisplayGroupItem>> items) {
        // Rebuilds the whole row list; for names [Food, Drinks] and items [[a, b], [c]] the rows
        // become Food, a, b, Drinks, c, five in all.
        rows.clear();
        for (int i = 0; i < menuNames.size(); i++) {
            rows.add(menuNames.get(i));
            // items must have at least as many entries as menuNames, since each name's entry is
            // read by the same index.
            rows.addAll(items.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position) instanceof String ? HEADER : ITEM;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(viewType == HEADER ? headerLayout : itemLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Object row = rows.get(position);
        if (row instanceof String) {
            holder.name.setText((String) row);
            // Clears any listener left from an item that used this recycled holder, so a header
            // tap does nothing.
            holder.itemView.setOnClickListener(null);
            return;
        }
        final MenuDisplayGroupItem item = (MenuDisplayGroupItem) row;
        holder.name.setText(item.getProduct().getName());
        // Double.MAX_VALUE marks no portions; if the product has none, it stays there and the
        // price text is left empty.
        double lowest = Double.MAX_VALUE;
        for (AztecPortion portion : item.getProduct().getAztecProduct().getPortions()) {
            lowest = Math.min(lowest, portion.getPrice());
        }
        // The price is the minimum over all portions, with no "from" prefix, formatted for the
        // current venue's locale.
        holder.price.setText(lowest == Double.MAX_VALUE ? "" : NumberFormat.getCurrencyInstance(AppDataManager.getInstance().getCurrentVenue().getLocale()).format(lowest));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenuItemClick(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;

        Holder(View v) {
            super(v);
            // Only the header layout has tv_drawerHeaderTitle; in an item layout this is null and
            // the product name view is used instead.
            TextView header = (TextView) v.findViewById(R.id.tv_drawerHeaderTitle);
            name = header != null ? header : (TextView) v.findViewById(R.id.txtProductName);
            // Null in a header row, where onBindViewHolder returns before using it.
            price = (TextView) v.findViewById(R.id.txtProductPrice);
        }
    }
}
