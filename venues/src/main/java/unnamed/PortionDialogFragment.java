/*
 * Builds a dialog for one menu display item: a selectable row per portion, a quantity stepper
 * starting at 1 and an add button. Adding builds a BasketItem for the selected portion. A portion
 * without choice groups is stored at once; otherwise the line goes to
 * PortionChoiceSelectionActivity and returns through onActivityResult before being stored. Storing
 * inserts the line and its child lines recursively, resets the basket's cached items, posts
 * EventBasketItemAdded and dismisses the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvonor.data.AztecPortion;
import com.ixvonor.data.AztecProduct;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.Course;
import com.ixvonor.data.DaoSession;
import com.ixvonor.data.Menu2;
import com.ixvonor.data.MenuDisplayGroupItem;
import com.ixvonor.events.EventBasketItemAdded;
import com.obtavo.txdvenues.PortionChoiceSelectionActivity;
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.views.PortionRowView;
import com.obtavo.txdvenues.views.StepperView;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

/** A menu row's product: its portions with their prices, the quantity, the portion's choices (PortionChoiceSelectionActivity), and adding it to the venue's basket. */
public class PortionDialogFragment extends DialogFragment {

    /**
     * Must be set before the dialog is shown; it is saved in the instance state so a recreated
     * dialog can reload the same item.
     */
    private String menuDisplayItemId;
    /**
     * Shared by the row click listeners and the add button, so the button always uses the last
     * tapped portion.
     */
    private AztecPortion selected;

    public void setMenuDisplayItemId(String menuDisplayItemId) {
        this.menuDisplayItemId = menuDisplayItemId;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("MenuDisplayItemId", menuDisplayItemId);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation the saved id replaces the field, which no longer holds it.
        if (savedInstanceState != null) {
            menuDisplayItemId = savedInstanceState.getString("MenuDisplayItemId");
        }
        final MenuDisplayGroupItem item = AppDataManager.getInstance().getDaoSession().getMenuDisplayGroupItemDao().load(menuDisplayItemId);
        final AztecProduct product = item.getProduct().getAztecProduct();
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_portion, null);
        ((TextView) v.findViewById(R.id.txtPortionProductName)).setText(product.getName());
        LinearLayout rows = (LinearLayout) v.findViewById(R.id.llPortions);
        // The item's default portion is used when the product has one with that id; otherwise the
        // first portion is selected, so the product needs at least one portion.
        selected = product.getPortion(item.getDefaultPortionId()) != null ? product.getPortion(item.getDefaultPortionId()) : product.getPortions().get(0);
        for (AztecPortion portion : product.getPortions()) {
            final PortionRowView row = new PortionRowView(getActivity());
            row.setPortion(portion);
            row.setSelected(portion == selected);
            // Only the selected row starts highlighted; the others are cleared with colour 0.
            row.setBackgroundColor(portion == selected ? 0xFFDDEEFF : 0);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap moves the selection and repaints every sibling, highlighting only the
                    // tapped row.
                    selected = row.getPortion();
                    LinearLayout parent = (LinearLayout) row.getParent();
                    for (int i = 0; i < parent.getChildCount(); i++) {
                        parent.getChildAt(i).setBackgroundColor(parent.getChildAt(i) == row ? 0xFFDDEEFF : 0);
                    }
                }
            });
            rows.addView(row);
        }
        final StepperView quantity = (StepperView) v.findViewById(R.id.stepperQuantity);
        quantity.setMinAmount(1);
        quantity.setAmount(1);
        // A one-element array lets the anonymous listener update the quantity that the add button
        // reads later.
        final int[] amount = {1};
        quantity.setAmountChangedListener(new StepperView.AmountChangedListener() {
            @Override
            public void onAmountChanged(int value) {
                amount[0] = value;
            }
        });
        Button add = (Button) v.findViewById(R.id.btnPortionAdd);
        add.setText("Add to Order");
        AppConfig.getInstance().styleButton(add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BasketItem line = newLine(item, product, amount[0]);
                // Whether choices are needed depends on the portion selected when Add is pressed.
                if (selected.getChoiceGroups().isEmpty()) {
                    addToBasket(line);
                } else {
                    // the portion's choices come first; the line is added when they are made (onActivityResult)
                    Intent intent = new Intent(getActivity(), PortionChoiceSelectionActivity.class);
                    intent.putExtra("INTENTKEY_PARENT_BASKETITEM", line);
                    // Request code 1; the result comes back to this fragment's onActivityResult.
                    startActivityForResult(intent, 1);
                }
            }
        });
        return new AlertDialog.Builder(getActivity()).setView(v).create();
    }

    /** A basket line of the selected portion; ordering from the menu chooses its sales area. */
    private BasketItem newLine(MenuDisplayGroupItem item, AztecProduct product, int quantity) {
        AppDataManager session = AppDataManager.getInstance();
        // Looking up the menu sets the user's sales area to the menu's, even if the choice screen
        // is later cancelled.
        Menu2 menu = session.getCurrentVenue().getMenu(item.getMenuId());
        session.getUserProfile().setSalesAreaId(menu.getSalesAreaId());
        Course course = product.getCourseId() == null ? null : session.getDaoSession().getCourseDao().load(product.getCourseId());
        // The line's sort order comes from the product's course, or 0 when the product has none.
        return new BasketItem(null, new Date(), course == null ? 0 : course.getSortOrder(), quantity, selected.getId(), null, null,
                item.getMenuId(), session.getBasket().getId(), null, null, product.getCourseId(), item.getDisplayRecordId(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK adds the line; a cancelled choice screen leaves the basket and the dialog
        // as they were.
        if (resultCode == Activity.RESULT_OK) {
            addToBasket((BasketItem) data.getParcelableExtra("INTENTKEY_PARENT_BASKETITEM"));
        }
    }

    private void addToBasket(BasketItem line) {
        AppDataManager session = AppDataManager.getInstance();
        store(line, session.getDaoSession(), session.getBasket().getId());
        // Clears the basket's cached item list so the new line shows when the items are next read.
        session.getBasket().resetItems();
        AztecProduct product = line.getProduct().getAztecProduct();
        // The event carries the quantity, product and portion names, and the product's portion
        // count.
        EventBus.getDefault().post(new EventBasketItemAdded(line.getQuantity(), product.getName(), line.getPortion().getName(), product.getPortions().size()));
        dismiss();
    }

    /** Stores the line and, under it, its choices and theirs. */
    private static void store(BasketItem line, DaoSession daoSession, long basketId) {
        // The id is cleared so insert assigns a fresh key, also for a line coming back from the
        // choice screen.
        line.setId(null);
        line.setBasketId(basketId);
        daoSession.getBasketItemDao().insert(line);
        for (BasketItem child : line.getChildItems()) {
            // The parent must be inserted first so its new id exists; each child is dated now and
            // stored the same way, down through any nested choices.
            child.setParentId(line.getId());
            child.setDateAdded(new Date());
            store(child, daoSession, basketId);
        }
    }
}
