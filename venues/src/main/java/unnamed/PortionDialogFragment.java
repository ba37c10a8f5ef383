package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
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
import com.obtavo.txdvenues.R;
import com.obtavo.txdvenues.views.PortionRowView;
import com.obtavo.txdvenues.views.StepperView;

import org.greenrobot.eventbus.EventBus;

import java.util.Date;

/** A menu row's product: its portions with their prices, the quantity, and adding it to the venue's basket. */
public class PortionDialogFragment extends DialogFragment {

    private String menuDisplayItemId;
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
        if (savedInstanceState != null) {
            menuDisplayItemId = savedInstanceState.getString("MenuDisplayItemId");
        }
        final MenuDisplayGroupItem item = AppDataManager.getInstance().getDaoSession().getMenuDisplayGroupItemDao().load(menuDisplayItemId);
        final AztecProduct product = item.getProduct().getAztecProduct();
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_portion, null);
        ((TextView) v.findViewById(R.id.txtPortionProductName)).setText(product.getName());
        LinearLayout rows = (LinearLayout) v.findViewById(R.id.llPortions);
        selected = product.getPortion(item.getDefaultPortionId()) != null ? product.getPortion(item.getDefaultPortionId()) : product.getPortions().get(0);
        for (AztecPortion portion : product.getPortions()) {
            final PortionRowView row = new PortionRowView(getActivity());
            row.setPortion(portion);
            row.setSelected(portion == selected);
            row.setBackgroundColor(portion == selected ? 0xFFDDEEFF : 0);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
                addToBasket(item, product, amount[0]);
                dismiss();
            }
        });
        return new AlertDialog.Builder(getActivity()).setView(v).create();
    }

    /** One basket line of the selected portion; ordering from the menu chooses its sales area. */
    private void addToBasket(MenuDisplayGroupItem item, AztecProduct product, int quantity) {
        AppDataManager session = AppDataManager.getInstance();
        DaoSession daoSession = session.getDaoSession();
        Menu2 menu = session.getCurrentVenue().getMenu(item.getMenuId());
        session.getUserProfile().setSalesAreaId(menu.getSalesAreaId());
        Course course = product.getCourseId() == null ? null : daoSession.getCourseDao().load(product.getCourseId());
        BasketItem line = new BasketItem(null, new Date(), course == null ? 0 : course.getSortOrder(), quantity, selected.getId(), null, null,
                item.getMenuId(), session.getBasket().getId(), null, null, product.getCourseId(), item.getDisplayRecordId(), null);
        daoSession.getBasketItemDao().insert(line);
        session.getBasket().resetItems();
        EventBus.getDefault().post(new EventBasketItemAdded(quantity, product.getName(), selected.getName(), product.getPortions().size()));
    }
}
