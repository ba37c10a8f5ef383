/*
 * Lets the user pick one choice in each choice group of a basket item that arrives in the
 * launching intent under "INTENTKEY_PARENT_BASKETITEM". The groups come from the item's portion
 * when its product has an Aztec product, and otherwise from the item's single choice group. Picks
 * are kept per group in SparseArrays keyed by position within the group, and selectedCount feeds
 * the subtitle. Picking a choice can start another instance of this same activity for that
 * choice's modifiers; its result either replaces or removes the pick. The add button rebuilds the
 * item's children from the picks and returns the item with RESULT_OK, while Up and Back return
 * RESULT_CANCELED.
 */
package com.obtavo.txdvenues;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.ixvonor.data.AztecChoice;
import com.ixvonor.data.BasketItem;
import com.ixvonor.data.PortionChoiceGroupDisplay;
import com.obtavo.txdvenues.views.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.ChoiceListAdapter;
import unnamed.DividerItemDecoration;

public class PortionChoiceSelectionActivity extends BaseActivity {

    /**
     * Cached parent item. It is filled lazily by getBasketItem and cleared by reloadBasketItem so
     * that the intent extra is read again.
     */
    protected BasketItem basketItem=null;

    // the user selections, these are indexes in to groups, an array of sparse arrays
    private SparseArray<BasketItem>[] choiceSelections;

    protected RecyclerView recyclerView;
    protected ChoiceListAdapter choiceAdapter;
    protected Button addButton;

    /**
     * Set in onCreate when the item already has child items, which switches the button label from
     * "Add" to "Amend".
     */
    private boolean amend = false;

    /**
     * Number of choice groups, fixed in onCreate. The add button needs selectedCount to equal this
     * before it will accept.
     */
    private int groupCount = 0;
    /**
     * Count of groups holding a pick. selectItem and deselectItem update it by difference, so it
     * must stay in step with choiceSelections.
     */
    private int selectedCount = 0;

    /**
     * Reads the parcelable only while the field is null, and attaches the DAO session to it.
     * Returns null when the intent has no such extra.
     */
    public BasketItem getBasketItem()
    {
        if (this.basketItem==null && getIntent().hasExtra("INTENTKEY_PARENT_BASKETITEM")) {
            this.basketItem = ((BasketItem) getIntent().getExtras().getParcelable("INTENTKEY_PARENT_BASKETITEM"));
            this.basketItem.setDaoSession(getSession().getDaoSession());
        }
        return this.basketItem;
    }

    private List<PortionChoiceGroupDisplay> getChoiceGroups()
    {
        List<PortionChoiceGroupDisplay> groups=null;

        // Portion-based products expose several groups. Any other item is wrapped as a one-element
        // list, so group index 0 is its only valid index.
        if (getBasketItem().getProduct().getAztecProduct()!=null) {
            // this basketitem contains a product with a portion choice selection - grab the possible selections
            groups = getBasketItem().getPortion().getChoiceGroups();
        } else {
            groups = new ArrayList<PortionChoiceGroupDisplay>();
            groups.add(getBasketItem().getChoiceGroup());
        }

        return groups;
    }


    private String getProductName()
    {
        return getBasketItem().getProduct().getName();
    }

    private String getActionLabel()
    {
        // determine whether we are adding or amending the product
        return amend ? "Amend" : "Add";
    }


    /**
     * Lazily creates the per-group array and the group's SparseArray, so callers never get null.
     * An index outside 0..group count - 1 throws.
     */
    public SparseArray<BasketItem> getChoiceSelections(int choiceGroupIndex)
    {
        if (choiceSelections==null)
        {
            // initialise the store for user selections
            choiceSelections = (SparseArray<BasketItem>[])new SparseArray[getChoiceGroups().size()];
        }

        if (choiceSelections[choiceGroupIndex]==null)
        {
            choiceSelections[choiceGroupIndex] = new SparseArray<BasketItem>();
        }

        return choiceSelections[choiceGroupIndex];
    }

    /**
     * Indexes choiceSelections directly, so onCreate must have allocated the array first. The
     * count update works by difference: an empty group goes from 0 to 1 and adds 1, while
     * replacing a pick goes from 1 to 1 and adds 0.
     */
    public void selectItem(int groupIndex, int groupPosition, BasketItem choice)
    {
        // update the session scoped objects in the basketitem being added
        choice.setDaoSession(getSession().getDaoSession());

        if (choiceSelections[groupIndex] == null)
        {
            choiceSelections[groupIndex] = new SparseArray<BasketItem>();
        }

        int sizeBefore = choiceSelections[groupIndex].size();

        // one choice per group, so we clear the existing selection
        choiceSelections[groupIndex].clear();
        choiceSelections[groupIndex].put(groupPosition,choice);

        int sizeAfter = choiceSelections[groupIndex].size();

        selectedCount = selectedCount + (sizeAfter - sizeBefore);
        updateSelectionText();
    }

    /**
     * Deletes the key at groupPosition and lowers selectedCount by one on every call. Callers use
     * it for a position that selectItem filled earlier.
     */
    public void deselectItem(int groupIndex, int groupPosition)
    {
        if (choiceSelections[groupIndex] == null)
        {
            choiceSelections[groupIndex] = new SparseArray<BasketItem>();
        }

        choiceSelections[groupIndex].delete(groupPosition);

        selectedCount--;
        updateSelectionText();
    }

    /**
     * Walks the array, then the group, then the position, and is true only when all three exist.
     * Before any selection has been made it safely returns false.
     */
    public boolean isItemSelected(int groupIndex,int groupPosition, int position)
    {
        boolean selected=false;

        if (choiceSelections == null)
        {
            // no selections
        } else {
            if (choiceSelections[groupIndex]==null)
            {
                // no selection on this group
            } else {
                if (choiceSelections[groupIndex].get(groupPosition)==null)
                {
                    // no selection on this position in the group
                } else {
                    selected=true;
                }
            }
        }

        return selected;
    }

    public PortionChoiceGroupDisplay getChoiceGroup(int groupIndex)
    {
        return(getChoiceGroups().get(groupIndex));
    }

    protected void updateSelectionText()
    {
        // With 1 pick out of 3 groups the subtitle reads "(1/3 choices selected)". With groupCount
        // 1 the plural "s" is dropped.
        applyTitleAndSubtitle(getProductName(), String.format("(%s/%s choice%s selected)", selectedCount, groupCount, groupCount==1?"":"s"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sideselect);

         // get the basket item passed from the previous activity and setup the session scope
        BasketItem basketItem = this.getBasketItem();

        // Analytics Tracker - track the portion selector screen
        if (basketItem.getProduct().getAztecProduct()!=null) {
            Analytics.getInstance().trackScreen(String.format("Portion Selector - %s (%d)", basketItem.getProduct().getAztecProduct().getName(), basketItem.getProduct().getAztecProduct().getId()));
        }

        Toolbar toolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);


        // initialise the selection arrays
        groupCount = getChoiceGroups().size();
        // Allocates the array here, before the loop below, because selectItem does not allocate it
        // itself.
        choiceSelections = (SparseArray<BasketItem>[])new SparseArray[groupCount];

        // detect a current selection
        int groupIndex;
        int selectorIndex;
        // Each existing child item is restored as a pick. Its position is the index of the first
        // choice whose product id matches the child's. For example, choice ids [10, 20, 30] and
        // child id 20 give position 1. If no id matches, the position ends up equal to the list
        // size.
        for (BasketItem choice : getBasketItem().getChildItems())
        {
            groupIndex = choice.getChoiceGroupIndex().intValue();

            List<AztecChoice> choices = getChoiceGroup(groupIndex).getGroup().getChoiceList().getChoices();

            selectorIndex = 0;
            for (AztecChoice listChoice : choices)
            {
                if (listChoice.getProduct().getId().longValue()==choice.getProductId().longValue())
                {
                    break;
                }
                selectorIndex++;
            }

            // Reuses the stored child itself as the pick, so an unchanged item is written back as
            // it was when the user confirms.
            selectItem(groupIndex,selectorIndex,choice);

            amend = true;
        }

        // reload the basket item and refresh the subtitle
        this.reloadBasketItem();

        // setup the list view of choices
        recyclerView = (RecyclerView) findView(R.id.rv_choices);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // add any custom formatting - let's add dividers
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 0));
        AppConfig.getInstance().styleView(recyclerView);

        choiceAdapter = new ChoiceListAdapter(R.layout.listitem_choiceheader, R.layout.listitem_choice, this.getChoiceGroups(),
                                    new ChoiceListAdapter.ChoiceClickListener() {
                                        @Override
                                        public void onChoiceClicked(final int groupIndex, final int selectionIndex, final int absolutePosition) {

                                            // check if we are deselecting
                                            BasketItem SelectedChoice = getChoiceSelections(groupIndex).get(selectionIndex);

                                            // Tapping a row that is already picked deselects it.
                                            // There is no modifier screen or stock check on that
                                            // path.
                                            if (SelectedChoice != null)
                                            {
                                                // deselect
                                                deselectItem(groupIndex, selectionIndex);
                                            } else {
                                                // it's a selection

                                                PortionChoiceGroupDisplay choiceSelectionGroup = getChoiceGroup(groupIndex);
                                                AztecChoice action = (AztecChoice) choiceSelectionGroup.getGroup().getChoiceList().getChoices().get(selectionIndex);

                                                // if the product has aztec details then check stock
                                                if (action.getProduct().getAztecProduct()!=null) {
                                                    // check stock
                                                    if (action.getProduct().getAztecProduct().isOutOfStock()==true) {
                                                        // out of stock for the product
                                                        showAlertDialog("Out of Stock Product", String.format("Unfortunately, %s is currently out of stock. Please make another selection.", action.getProduct().getName()));
                                                        // Returns before the list refresh below, so an
                                                        // out-of-stock tap leaves the rows unchanged.
                                                        return;
                                                    }
                                                }

                                                // create the selection
                                                BasketItem selection = new BasketItem();
                                                // New picks get id -1 and quantity 1, and they carry
                                                // their group and choice indexes so the selection
                                                // can be located again later.
                                                selection.setId(new Long(-1));
                                                selection.setDateAdded(new Date());
                                                selection.setQuantity(1);
                                                selection.setChoiceGroupIndex(groupIndex);
                                                selection.setChoiceIndex(selectionIndex);
                                                selection.setPortionChoiceGroupDisplayId(choiceSelectionGroup.getId());
                                                boolean getModifiers;
                                                // For an Aztec product the modifier screen opens
                                                // only if the chosen portion has choice groups. For
                                                // any other choice the choice details are copied and
                                                // the modifier screen always opens.
                                                if (action.getProduct().getAztecProduct() != null) {
                                                    selection.setPortionTypeId(choiceSelectionGroup.getPortionId().intValue());
                                                    // if no modifiers then don't bother getting them
                                                    getModifiers = action.getProduct().getAztecProduct().getPortion(choiceSelectionGroup.getPortionId().intValue()).getChoiceGroups().size()>0;
                                                } else {
                                                    selection.setChoiceDetails(action.getChoiceDetails());
                                                    getModifiers = true;
                                                }

                                                // add the selection
                                                selectItem(groupIndex,selectionIndex,selection);

                                                if (getModifiers)
                                                {
                                                    // recursive actionselection activity for modifiers
                                                    Intent scrollIntent = new Intent(PortionChoiceSelectionActivity.this, PortionChoiceSelectionActivity.class);
                                                    // The chosen item becomes the parent item of the
                                                    // child screen. The three position extras come back
                                                    // in its result so that onActivityResult can find
                                                    // the same group, slot and list row.
                                                    scrollIntent.putExtra("INTENTKEY_PARENT_BASKETITEM", selection);
                                                    scrollIntent.putExtra("INTENTKEY_PARENT_CHOICEGROUPINDEX",groupIndex);
                                                    scrollIntent.putExtra("INTENTKEY_PARENT_RELATIVESELECTIONPOSITION",selectionIndex);
                                                    scrollIntent.putExtra("INTENTKEY_PARENT_ABSOLUTESELECTIONPOSITION", absolutePosition);
                                                    PortionChoiceSelectionActivity.this.startActivityForResult(scrollIntent, 1);
                                                }
                                            }

                                            // update the list view (just position changes - no data changes)
                                            int sectionSize = choiceAdapter.getSectionSize(groupIndex);

                                            // Refreshes sectionSize rows starting at
                                            // absolutePosition minus selectionIndex. For example,
                                            // row 7 holding choice 2 refreshes from row 5.
                                            choiceAdapter.notifyItemRangeChanged(absolutePosition - selectionIndex,sectionSize);
                                        }
                                    }
                                    ,new ChoiceListAdapter.SelectionProvider() {
                                        @Override
                                        public boolean isSelected(int choiceGroupIndex, int choiceIndex, int absolutePosition) {
                                            return isItemSelected(choiceGroupIndex, choiceIndex, absolutePosition);
                                        }

                                        @Override
                                        public BasketItem getSelection(int groupIndex,int selectionIndex, int absolutePosition) {
                                            return getChoiceSelections(groupIndex).get(selectionIndex);
                                        }
                                    });
        recyclerView.setItemViewCacheSize(15);

        // assign the adapter to the recycler view
        recyclerView.setAdapter(choiceAdapter);

        addButton = ((Button)findView(R.id.btnAddToBasketWithChoices));
        addButton.setText(String.format("%s %s",getActionLabel(), getProductName()));
        AppConfig.getInstance().styleButton(addButton);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks completion until every group has a pick, and lists the empty groups by
                // name. With groups A and C empty, the dialog shows "A, C" in the plural message.
                if (selectedCount != groupCount) {
                    String missingGroups = "";
                    String message = "";
                    int missingGroupCount = 0;
                    for (int groupIndex = 0; groupIndex < groupCount; groupIndex++) {
                        if (getChoiceSelections(groupIndex).size() < 1) {
                            // groups is incomplete
                            if (missingGroups.length() == 0) {
                                missingGroups = getChoiceGroup(groupIndex).getGroup().getName();
                            } else {
                                missingGroups += ", " + getChoiceGroup(groupIndex).getGroup().getName();
                            }
                            missingGroupCount++;
                        }
                    }
                    if (missingGroupCount == 1) {
                        message = String.format("Please select a %s choice before adding to your basket.", missingGroups);
                    } else {
                        message = String.format("Please select an option from the following selections before adding to your basket... %s", missingGroups);
                    }
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(PortionChoiceSelectionActivity.this);
                    // The neutral button only dismisses the dialog, so the user stays on this
                    // screen to keep picking.
                    dialogBuilder.setMessageText(message).setNeutralButton("Select Choice", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    AppConfig.getInstance().showDialog(dialogBuilder);
                } else {

                    // attach the session to each existing child selection and remove it
                    for (BasketItem choice : PortionChoiceSelectionActivity.this.getBasketItem().getChildItems()) {
                        choice.setDaoSession(getSession().getDaoSession());
                        choice.delete();
                    }

                    PortionChoiceSelectionActivity.this.basketItem.resetChildItems();

                    getSession().getDaoSession().clear();

                    for (int groupIndex=0; groupIndex < groupCount; groupIndex++) {
                        SparseArray<BasketItem> selections = getChoiceSelections(groupIndex);
                        int selectionCount = selections.size();
                        for (int selectionIndex = 0; selectionIndex < selectionCount; selectionIndex++) {
                            // remove the key placed in there to persist it against the parent basketitem
                            BasketItem selection = selections.valueAt(selectionIndex);
                            // Resets the id of every pick, including restored children, before
                            // adding it as a child of the parent item.
                            selection.setId(new Long(-1));
                            PortionChoiceSelectionActivity.this.basketItem.addChildItem(selection);
                        }
                    }

                    Intent returnIntent = new Intent();
                    // The position extras exist only when this screen was opened as a modifier
                    // screen. They are passed back so the calling instance can update the right
                    // slot and row.
                    if (PortionChoiceSelectionActivity.this.getIntent().hasExtra("INTENTKEY_PARENT_CHOICEGROUPINDEX")) {
                        returnIntent.putExtra("INTENTKEY_PARENT_CHOICEGROUPINDEX", PortionChoiceSelectionActivity.this.getIntent().getIntExtra("INTENTKEY_PARENT_CHOICEGROUPINDEX", 0));
                        returnIntent.putExtra("INTENTKEY_PARENT_RELATIVESELECTIONPOSITION", PortionChoiceSelectionActivity.this.getIntent().getIntExtra("INTENTKEY_PARENT_RELATIVESELECTIONPOSITION", 0));
                        returnIntent.putExtra("INTENTKEY_PARENT_ABSOLUTESELECTIONPOSITION", PortionChoiceSelectionActivity.this.getIntent().getIntExtra("INTENTKEY_PARENT_ABSOLUTESELECTIONPOSITION", 0));
                    }
                    // The returned item carries the rebuilt children and the caller reads it as
                    // the finished result.
                    returnIntent.putExtra("INTENTKEY_PARENT_BASKETITEM", PortionChoiceSelectionActivity.this.getBasketItem());
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }
            }
        });
    }

    /**
     * Nulling the field forces getBasketItem to read the intent extra again and reattach the
     * session. The picks in choiceSelections are left unchanged.
     */
    protected void reloadBasketItem()
    {
        this.basketItem = null;
        this.basketItem = getBasketItem();
        updateSelectionText();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including after a modifier screen returns, to refresh the parent
        // item and the subtitle.
        this.reloadBasketItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // Handle item selection
        switch (item.getItemId()) {
            // Up cancels in the same way as Back: the result is set first, and then the activity
            // finishes.
            case android.R.id.home:
                // Respond to the action bar's Up/Home button
                setCancelledResult();
                finish();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        // Back returns the same cancelled result and position extras as Up.
        setCancelledResult();
        super.onBackPressed();
    }

    /**
     * Returns the same position extras and parent item as a confirmed result, but with
     * RESULT_CANCELED. A calling instance of this activity then removes the provisional pick.
     */
    private void setCancelledResult() {
        Intent returnIntent = new Intent();
        if (getIntent().hasExtra("INTENTKEY_PARENT_CHOICEGROUPINDEX")) {
            returnIntent.putExtra("INTENTKEY_PARENT_CHOICEGROUPINDEX", getIntent().getIntExtra("INTENTKEY_PARENT_CHOICEGROUPINDEX", 0));
            returnIntent.putExtra("INTENTKEY_PARENT_RELATIVESELECTIONPOSITION", getIntent().getIntExtra("INTENTKEY_PARENT_RELATIVESELECTIONPOSITION", 0));
            returnIntent.putExtra("INTENTKEY_PARENT_ABSOLUTESELECTIONPOSITION", getIntent().getIntExtra("INTENTKEY_PARENT_ABSOLUTESELECTIONPOSITION", 0));
        }
        returnIntent.putExtra("INTENTKEY_PARENT_BASKETITEM", getBasketItem());
        setResult(RESULT_CANCELED, returnIntent);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request code is not checked. This relies on data being non-null, which holds for
        // both result paths of this activity. Missing position extras read as 0.
        int choiceGroupIndex = data.getExtras().getInt("INTENTKEY_PARENT_CHOICEGROUPINDEX");
        int choiceRelativePosition = data.getExtras().getInt("INTENTKEY_PARENT_RELATIVESELECTIONPOSITION");
        int choiceAbsolutePosition = data.getExtras().getInt("INTENTKEY_PARENT_ABSOLUTESELECTIONPOSITION");

        if (resultCode == RESULT_OK) {
            // the modifier we called into has returned a basketitem
            BasketItem amendedItem = (BasketItem)data.getExtras().get("INTENTKEY_PARENT_BASKETITEM");
            amendedItem.setDaoSession(getSession().getDaoSession());

            selectItem(choiceGroupIndex, choiceRelativePosition, amendedItem);

            // update the row in the list view
            choiceAdapter.notifyItemChanged(choiceAbsolutePosition);
        } else {
            // the modifier selection was cancelled, remove the product from the selections
            getChoiceSelections(choiceGroupIndex);

            // deselect this position in the group
            deselectItem(choiceGroupIndex, choiceRelativePosition);

            // update the row in the list view
            choiceAdapter.notifyItemChanged(choiceAbsolutePosition);
        }
    }

}
