/*
 * Shows the top-level basket lines in a RecyclerView, one row each, with nested choices summarised
 * as "with ..." text under the line and the total in a venue's currency. setItems keeps only lines
 * without a parent id, and setItems, setEditMode and setEditable each rebind every row. The row's
 * controls depend on two flags: editable, which starts as whether an action listener was given,
 * and editMode, which swaps the edit and delete buttons for a selection checkbox. Clicks and
 * checkbox changes are passed back with the row's current adapter position and the line itself.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ixvonor.data.AztecProduct;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.MenuProduct;
import com.ixvonor.data.Venue;
import com.obtavo.txdvenues.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The basket's lines (its choices under each), with their price. Editable lines have edit (their choices) and delete
 * buttons; lines shown with no action listener are read-only. In edit mode each line has a box to select it.
 */
public class BasketItemsAdapter extends RecyclerView.Adapter<BasketItemsAdapter.Holder> {

    public interface ItemActionListener {
        void onItemClick(int position, BasketItem basketItem);

        void onEditClick(View view, int position, BasketItem basketItem);

        void onDeleteClick(View view, int position, BasketItem basketItem);
    }

    public interface SelectionListener {
        void onSelectionChanged(int position, BasketItem basketItem, boolean isSelected);

        boolean isSelected(int position, BasketItem basketItem);
    }

    private final Context context;
    private final ItemActionListener actionListener;
    private final SelectionListener selectionListener;
    private boolean editMode;
    /**
     * Overwritten in the constructor by whether an action listener exists; setEditable can change
     * it afterwards.
     */
    private boolean editable = true;
    /**
     * Holds only parentless lines, and starts empty so the adapter shows no rows before setItems
     * is called.
     */
    private List<BasketItem> items = new ArrayList<>();
    private Venue venue;

    public BasketItemsAdapter(Context context, ItemActionListener actionListener, SelectionListener selectionListener, boolean editMode) {
        this.context = context;
        this.actionListener = actionListener;
        this.editable = actionListener != null;
        this.selectionListener = selectionListener;
        this.editMode = editMode;
    }

    /** The lines; choices are shown under their line. */
    public void setItems(List<BasketItem> items) {
        // A new list is built, so later changes to the caller's list are not seen until setItems
        // runs again; lines with a parent id are skipped here and reached through getChildItems in
        // describe.
        this.items = new ArrayList<>();
        for (BasketItem item : items) {
            if (item.getParentId() == null) {
                this.items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /** The venue whose currency the prices are in (a past order's); the selected venue when none is set. */
    public void setVenue(Venue venue) {
        this.venue = venue;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.listitem_basketitem, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final BasketItem item = items.get(position);
        MenuProduct product = item.getProduct();
        // A line whose product is null shows only its quantity and hides every control. Listeners
        // and the checkbox are cleared as well, because the holder may be reused from a row that
        // had them.
        if (product == null) {
            holder.name.setText(String.format("%s x (not on the loaded menus)", item.getQuantity()));
            holder.choices.setText(null);
            holder.choices.setVisibility(View.GONE);
            holder.price.setText(null);
            holder.edit.setVisibility(View.GONE);
            holder.edit.setOnClickListener(null);
            holder.delete.setVisibility(View.GONE);
            holder.delete.setOnClickListener(null);
            // The listener is removed before unchecking, so resetting a recycled box does not
            // report a selection change.
            holder.select.setOnCheckedChangeListener(null);
            holder.select.setChecked(false);
            holder.select.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
            return;
        }
        AztecProduct entry = product.getAztecProduct();
        String name = String.format("%s x %s", item.getQuantity(), product.getName());
        // The portion name is added only when the product has more than one portion, e.g. "2 x
        // Burger (Large)", against "2 x Burger" for a single-portion product.
        holder.name.setText(entry.getPortions().size() == 1 ? name : String.format("%s (%s)", name, item.getPortion().getName()));
        StringBuilder with = new StringBuilder();
        describe(item, with);
        holder.choices.setText(with);
        // Hidden when the line has no choices, so an empty text takes no space in the row.
        holder.choices.setVisibility(with.length() == 0 ? View.GONE : View.VISIBLE);
        // A venue set through setVenue gives the locale; otherwise the current venue from
        // AppDataManager decides the currency.
        holder.price.setText(NumberFormat.getCurrencyInstance((venue != null ? venue : AppDataManager.getInstance().getCurrentVenue()).getLocale()).format(item.getTotal()));
        // Edit shows only for an editable line outside edit mode whose portion has at least one
        // choice group, since there is nothing to change otherwise; delete below needs only the
        // first two conditions.
        holder.edit.setVisibility(editable && !editMode && !item.getPortion().getChoiceGroups().isEmpty() ? View.VISIBLE : View.GONE);
        holder.delete.setVisibility(editable && !editMode ? View.VISIBLE : View.GONE);
        holder.select.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // Detaching the old listener first keeps setChecked from firing a recycled row's listener
        // with another line.
        holder.select.setOnCheckedChangeListener(null);
        holder.select.setChecked(selectionListener != null && selectionListener.isSelected(position, item));
        holder.select.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // The position is read at click time instead of using the bound position, because
                // rows can move after binding.
                selectionListener.onSelectionChanged(holder.getAdapterPosition(), item, checked);
            }
        });
        holder.edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onEditClick(v, holder.getAdapterPosition(), item);
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onDeleteClick(v, holder.getAdapterPosition(), item);
            }
        });
        // Row clicks are wired only when there is an action listener, so read-only lists have no
        // clickable rows.
        holder.itemView.setOnClickListener(actionListener == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onItemClick(holder.getAdapterPosition(), item);
            }
        });
    }

    /** "with Side Salad (Ranch), Ketchup". */
    private static void describe(BasketItem item, StringBuilder out) {
        // Each child adds "with " if it is first and ", " otherwise, then its product name, or "?"
        // for a null product. A child with its own choices is described recursively into a
        // separate builder, whose leading "with " is cut off and the rest wrapped in parentheses,
        // e.g. Burger with Cheese, which has Extra, gives "with Burger (Cheese (Extra))".
        for (BasketItem child : item.getChildItems()) {
            MenuProduct chosen = child.getProduct();
            out.append(out.length() == 0 ? "with " : ", ").append(chosen == null ? "?" : chosen.getName());
            if (!child.getChildItems().isEmpty()) {
                StringBuilder sub = new StringBuilder();
                describe(child, sub);
                out.append(" (").append(sub.substring("with ".length())).append(")");
            }
        }
    }

    /**
     * Holds the row's views, looked up once per inflated listitem_basketitem layout rather than on
     * every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView choices;
        final TextView price;
        final View edit;
        final View delete;
        final CheckBox select;

        Holder(View v) {
            super(v);
            name = (TextView) v.findViewById(R.id.txtBasketItemName);
            choices = (TextView) v.findViewById(R.id.txtBasketItemChoices);
            price = (TextView) v.findViewById(R.id.txtBasketItemPrice);
            edit = v.findViewById(R.id.btnBasketItemEdit);
            delete = v.findViewById(R.id.btnBasketItemDelete);
            select = (CheckBox) v.findViewById(R.id.chkBasketItemSelected);
        }
    }
}
