/*
 * Flattens choice groups into one RecyclerView list, where each group gives a header row followed
 * by one row per choice. locate maps a flat position back to a group index and a choice index, and
 * the view type, binding and click reporting are all derived from it, so the counts are recomputed
 * from the groups on every call. Whether a choice is ticked, and which basket item it stands for,
 * comes from the SelectionProvider. Clicks go to the ChoiceClickListener with the group, the
 * choice and the flat position.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvonor.data.AztecChoice;
import com.ixvonor.data.AztecPortion;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.MenuProduct;
import com.ixvonor.data.PortionChoiceGroupDisplay;
import com.obtavo.txdvenues.R;

import java.text.NumberFormat;
import java.util.List;

/** A portion's choice groups as sections: the group's name, then its choices with their price, the chosen ones ticked with their own choices. */
public class ChoiceListAdapter extends RecyclerView.Adapter<ChoiceListAdapter.Holder> {

    public interface ChoiceClickListener {
        void onChoiceClicked(int groupIndex, int selectionIndex, int absolutePosition);
    }

    public interface SelectionProvider {
        boolean isSelected(int choiceGroupIndex, int choiceIndex, int absolutePosition);

        BasketItem getSelection(int groupIndex, int selectionIndex, int absolutePosition);
    }

    private static final int HEADER = 0;
    private static final int CHOICE = 1;

    /**
     * Header rows and choice rows are inflated from separate layouts, chosen by view type.
     */
    private final int headerLayout;
    private final int choiceLayout;
    private final List<PortionChoiceGroupDisplay> groups;
    private final ChoiceClickListener clickListener;
    private final SelectionProvider selectionProvider;

    public ChoiceListAdapter(int headerLayout, int choiceLayout, List<PortionChoiceGroupDisplay> groups, ChoiceClickListener clickListener, SelectionProvider selectionProvider) {
        this.headerLayout = headerLayout;
        this.choiceLayout = choiceLayout;
        this.groups = groups;
        this.clickListener = clickListener;
        this.selectionProvider = selectionProvider;
    }

    /** The number of choices of the group. */
    public int getSectionSize(int groupIndex) {
        return groups.get(groupIndex).getGroup().getChoiceList().getChoices().size();
    }

    /** {group, choice} of the row; choice -1 for the group's header. */
    private int[] locate(int position) {
        // Walks the sections, each one row longer than its choice count because of its header.
        // E.g. with groups of 2 and 3 choices, position 0 is {0,-1}, 2 is {0,1}, 3 becomes 0 after
        // subtracting 3 and gives {1,-1}, and 6 gives {1,2}; a position past the last section
        // throws.
        for (int g = 0; g < groups.size(); g++) {
            if (position <= getSectionSize(g)) {
                return new int[]{g, position - 1};
            }
            position -= getSectionSize(g) + 1;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? HEADER : CHOICE;
    }

    @Override
    public int getItemCount() {
        // One header plus one row per choice for each group; no groups give zero rows.
        int count = 0;
        for (int g = 0; g < groups.size(); g++) {
            count += getSectionSize(g) + 1;
        }
        return count;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(viewType == HEADER ? headerLayout : choiceLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final int[] at = locate(position);
        PortionChoiceGroupDisplay group = groups.get(at[0]);
        if (at[1] < 0) {
            holder.name.setText(group.getGroup().getName());
            return;
        }
        AztecChoice choice = group.getGroup().getChoiceList().getChoices().get(at[1]);
        MenuProduct product = choice.getProduct();
        holder.name.setText(product.getName());
        // The price is that of the product's portion matching the group's portion id. A missing
        // product entry, a missing portion or a zero price shows nothing; any other price shows
        // with a plus sign in the current venue's currency.
        AztecPortion portion = product.getAztecProduct() == null ? null : product.getAztecProduct().getPortion(group.getPortionId());
        holder.price.setText(portion == null || portion.getPrice() == 0 ? ""
                : "+" + NumberFormat.getCurrencyInstance(AppDataManager.getInstance().getCurrentVenue().getLocale()).format(portion.getPrice()));
        boolean selected = selectionProvider.isSelected(at[0], at[1], position);
        // INVISIBLE rather than GONE keeps the tick's space, so the names line up whether or not
        // they are ticked.
        holder.tick.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // Only a selected choice asks the provider for its basket item; its children are then
        // listed as "with A, B", and a child without a product adds an empty name.
        BasketItem selection = selected ? selectionProvider.getSelection(at[0], at[1], position) : null;
        StringBuilder with = new StringBuilder();
        if (selection != null) {
            for (BasketItem child : selection.getChildItems()) {
                MenuProduct chosen = child.getProduct();
                with.append(with.length() == 0 ? "with " : ", ").append(chosen == null ? "" : chosen.getName());
            }
        }
        holder.details.setText(with);
        holder.details.setVisibility(with.length() == 0 ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read and located again at click time, so the reported group and
                // choice match the row's current place.
                int pos = holder.getAdapterPosition();
                int[] clicked = locate(pos);
                clickListener.onChoiceClicked(clicked[0], clicked[1], pos);
            }
        });
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;
        final TextView tick;
        final TextView details;

        Holder(View v) {
            super(v);
            TextView header = (TextView) v.findViewById(R.id.txtChoiceHeader);
            // Header layouts carry txtChoiceHeader and choice layouts carry txtChoiceName, and
            // name takes whichever is found. In a header row the other fields stay null, which is
            // harmless because header binding returns before touching them.
            name = header != null ? header : (TextView) v.findViewById(R.id.txtChoiceName);
            price = (TextView) v.findViewById(R.id.txtChoicePrice);
            tick = (TextView) v.findViewById(R.id.txtChoiceTick);
            details = (TextView) v.findViewById(R.id.txtChoiceDetails);
        }
    }
}
