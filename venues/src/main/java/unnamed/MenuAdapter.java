/*
 * Binds the venue drawer's rows in a RecyclerView: each DrawerItem gives a title, an optional icon
 * and whether it is a header. Bound rows that are not headers report taps to the OnMenuItemClick
 * listener with their position and item; headers are drawn bold and get no listener. The item list
 * is copied on construction and on every replacement, so later changes to the caller's list don't
 * reach the adapter until setItems is called again.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obtavo.txdvenues.DrawerItem;
import com.obtavo.txdvenues.R;

import java.util.ArrayList;
import java.util.List;

/** The rows of the venue drawer; headers are bold and can't be tapped. */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.Holder> {

    /**
     * Called with the row's position at bind time and its DrawerItem.
     */
    public interface OnMenuItemClick {
        void onItemClick(int position, DrawerItem item);
    }

    private final Context context;
    private final OnMenuItemClick listener;
    private List<DrawerItem> items;

    public MenuAdapter(Context context, ArrayList<DrawerItem> items, OnMenuItemClick listener) {
        this.context = context;
        // Copied so the adapter's rows can't change under the RecyclerView without a notify.
        this.items = new ArrayList<>(items);
        this.listener = listener;
    }

    public void setItems(List<DrawerItem> items) {
        this.items = new ArrayList<>(items);
        // Replaces every row, so the whole list is redrawn rather than animated item by item.
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.listitem_drawer, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final DrawerItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.title.setTypeface(null, item.isHeader() ? Typeface.BOLD : Typeface.NORMAL);
        // An icon of 0 means none; the drawable is cleared so a recycled row doesn't keep the
        // previous item's icon.
        if (item.getIcon() != 0) {
            holder.icon.setImageResource(item.getIcon());
        } else {
            holder.icon.setImageDrawable(null);
        }
        // Captured at bind time; it can go stale if rows move without a rebind, which setItems
        // avoids by notifying a full change.
        final int p = position;
        // Header rows get a null listener, which also drops any listener left on a recycled
        // holder, so a tap on a header does nothing.
        holder.itemView.setOnClickListener(item.isHeader() ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(p, item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView icon;

        Holder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.tv_drawerTitle);
            icon = (ImageView) v.findViewById(R.id.img_drawerIcon);
        }
    }
}
