/*
 * Shows one display group of a menu as RecyclerView rows of two kinds: product rows and plain text
 * rows. A product row shows the name and description, a price formatted in the current venue's
 * locale, an out-of-stock state and a "coming soon" marker when its menu is not available. Text
 * rows show only their text. Both kinds report taps to an optional OnItemClickListener with the
 * row's current adapter position. The rows are copied from the list passed to setItems.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvonor.data.AztecPortion;
import com.ixvonor.data.AztecProduct;
import com.ixvonor.data.Menu2;
import com.ixvonor.data.MenuDisplayGroupItem;
import com.ixvonor.data.MenuProduct;
import com.ixvonor.data.Venue;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.layouts.ProductContainerLayout;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/** The rows of a menu's display group: products with their price (the lowest, "from", when portions differ), texts and links. */
public class MenuItemAdapter extends RecyclerView.Adapter<MenuItemAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int pos, MenuDisplayGroupItem item);
    }

    /**
     * View types: a product row or any other row, which is drawn as text.
     */
    private static final int PRODUCT = 0;
    private static final int TEXT = 1;

    private final Context context;
    private List<MenuDisplayGroupItem> items = new ArrayList<>();
    /**
     * Optional; taps are ignored until one is set.
     */
    private OnItemClickListener listener;

    public MenuItemAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<MenuDisplayGroupItem> items) {
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    public MenuDisplayGroupItem getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).isProduct() ? PRODUCT : TEXT;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The product and text layouts differ, so Holder looks up the ids of both and leaves the
        // missing ones null.
        return new Holder(LayoutInflater.from(context).inflate(viewType == PRODUCT ? R.layout.listitem_menuitem_product : R.layout.listitem_menuitem_text, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final MenuDisplayGroupItem item = items.get(position);
        MenuProduct product = item.isProduct() ? item.getProduct() : null;
        // A row marked as a product whose product is null falls to neither branch, so only its
        // click listener is set.
        if (getItemViewType(position) == TEXT) {
            holder.name.setText(item.getText());
        } else if (product != null) {
            AztecProduct entry = product.getAztecProduct();
            Venue venue = AppDataManager.getInstance().getCurrentVenue();
            holder.name.setText(product.getName());
            holder.description.setText(product.getDescription());
            // Prices are formatted as currency in the current venue's locale, so the symbol
            // follows the venue rather than the device.
            holder.price.setText(price(entry.getPortions(), NumberFormat.getCurrencyInstance(venue.getLocale())));
            ((ProductContainerLayout) holder.itemView).setOutOfStock(entry.isOutOfStock());
            // The marker shows only when the item names a menu, the venue has it and that menu is
            // not available; an item without a menu id never shows it.
            Menu2 menu = item.getMenuId() == null ? null : venue.getMenu(item.getMenuId());
            holder.comingSoon.setVisibility(menu != null && !menu.isAvailable() ? View.VISIBLE : View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition() is read at tap time, so the position stays right when
                    // rows have shifted since binding.
                    listener.onItemClick(holder.getAdapterPosition(), item);
                }
            }
        });
    }

    /**
     * Returns an empty string for no portions, the price alone when every portion costs the same,
     * and "from" plus the lowest price otherwise.
     */
    private static String price(List<AztecPortion> portions, NumberFormat format) {
        if (portions.isEmpty()) {
            return "";
        }
        double lowest = portions.get(0).getPrice();
        boolean same = true;
        for (AztecPortion portion : portions) {
            // Each price is compared with the lowest seen so far: for 2.50 then 3.00 the second
            // check fails and the text is "from" 2.50, while 2.50 and 2.50 give 2.50 alone.
            same &= portion.getPrice() == lowest;
            lowest = Math.min(lowest, portion.getPrice());
        }
        return same ? format.format(lowest) : "from " + format.format(lowest);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView description;
        final TextView price;
        final View comingSoon;

        Holder(View v) {
            super(v);
            // Only the text layout has txtMenuItemText; when it is absent this is a product row
            // and its name view is used instead.
            TextView text = (TextView) v.findViewById(R.id.txtMenuItemText);
            name = text != null ? text : (TextView) v.findViewById(R.id.txtProductName);
            // These stay null in a text row, and onBindViewHolder only touches them for product
            // rows.
            description = (TextView) v.findViewById(R.id.txtProductDescription);
            price = (TextView) v.findViewById(R.id.txtProductPrice);
            comingSoon = v.findViewById(R.id.comingSoon);
        }
    }
}
