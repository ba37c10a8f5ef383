/*
 * Lets the user choose a table number for the session basket from the tables of the session's
 * sales area. onCreate builds the list and its adapter. Each onResume re-reads the sales area and
 * asks TableService to load tables: on success it fills the adapter, and on failure it shows a
 * dialog that closes the screen. Choosing a table stores its number on the basket, saves it and
 * closes with a slide-down animation. The numeric search box filters the adapter as the text
 * changes.
 */
package com.obtavo.txdvenues;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.ixvonor.data.AztecSalesArea;
import com.ixvonor.data.AztecTable;

import java.util.List;

import unnamed.Analytics;
import unnamed.AppConfig;
import unnamed.AppDataManager;
import unnamed.DividerItemDecoration;
import unnamed.FinderResult;
import unnamed.TableListAdapter;
import unnamed.TableService;
import com.obtavo.txdvenues.views.AlertDialogBuilder;

public class TableNumbersActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    protected AztecSalesArea tableSource;

    protected RecyclerView tablesRecyclerView;
    protected TableListAdapter tableAdapter;
    /**
     * Starts at -1 and is overwritten from the intent extras in initTableData.
     */
    protected long menuDisplayItemId = -1;

    private SearchView searchView;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Always returns the session's current sales area, whether or not tableSource is already set.
     */
    public AztecSalesArea getDataSource() {
        if(tableSource == null) {
        }

        return getSession().getSalesArea();
    }

    /**
     * Called from both onCreate and onResume, so the table source and title follow the session
     * each time the screen returns. The intent must carry extras, or getLong is called on null.
     */
    protected void initTableData() {
        tableSource = null;

        tableSource = getDataSource();

        // getLong yields 0 when the key is missing from the extras.
        menuDisplayItemId = getIntent().getExtras().getLong("MenuDisplayItemId");

        applyTitleWithVenueName("Available Tables");
    }

    /**
     * Reads from tableSource, so initTableData must have run first and found a sales area.
     */
    protected List<AztecTable> getTables() {
        return tableSource.getTables();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tables);

        // Set analytics
        Analytics.getInstance().trackScreen(String.format("Table Selector - %s (%d)", getSession().getCurrentVenue().getName(), getSession().getCurrentVenue().getId()));

        // Enable the action bar
        Toolbar toolbar = (Toolbar)findView(R.id.toolbar);
        // The toolbar is optional in the layout; without it no action bar is set up.
        if(toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white_24dp);
        }

        // Set up the data
        initTableData();

        // Set up the list view
        tablesRecyclerView = (RecyclerView)findView(R.id.rv_tables);

        tablesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        tablesRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1, 0));

        // Set up the refresh layout
        refreshLayout = (SwipeRefreshLayout)findView(R.id.swipeToRefresh);

        // The adapter receives the basket's current table number as well as the selection
        // listener.
        tableAdapter = new TableListAdapter(this, new TableListAdapter.OnTableSelectedListener() {

            @Override
            public void onTableSelected(int position, AztecTable table) {
                // Saved straight away because the screen closes on the next line and the basket is
                // the only place the choice is kept.
                getSession().getBasket().setTableNumber(table.getTableNumber());
                getSession().getBasket().save();

                finish();
                // Called right after finish() so closing uses the slide-down animation instead of
                // the default one.
                overridePendingTransition(R.anim.stay, R.anim.slide_down);

                if(menuDisplayItemId != -1 && menuDisplayItemId != 0) {

                }
            }
        }, getSession().getBasket().getTableNumber());

        tablesRecyclerView.setAdapter(tableAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.tables, menu);

        // Configure search
        MenuItem searchItem = menu.findItem(R.id.action_showtablesearch);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(this);
        searchView.setSubmitButtonEnabled(false);
        searchView.setQueryHint("Search Tables");
        // The numeric input type shows a number keyboard, since table numbers are searched by
        // digits.
        searchView.setInputType(InputType.TYPE_CLASS_NUMBER);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

       MenuItem searchItem =  menu.findItem(R.id.action_showtablesearch);
        // The search icon is re-tinted each time the menu is prepared.
        AppConfig.getInstance().tintIcon(searchItem.getIcon());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh the data
        initTableData();

        // The load callback decides between filling the list and showing an error.
        AppDataManager.getInstance().getTableService().load(this, new TableService.Listener() {

            @Override
            public void onResult(FinderResult error) {

                // Stops the swipe spinner whichever way the load ends.
                if(refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }

                if(error != null) {
                    // Show dialog
                    AlertDialogBuilder digBuilder = new AlertDialogBuilder(TableNumbersActivity.this);
                    digBuilder
                            .setTitleText("Available Tables")
                            .setMessageText("Sorry there was an issue retrieving a list of available tables, please try again later")
                            .setCancelable(true)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // OK closes the screen and leaves the basket's table number
                                    // unchanged.
                                    finish();
                                }
                            });
                    AppConfig.getInstance().showDialog(digBuilder);
                } else {
                    // Tables are read from the sales area that initTableData set at the top of
                    // this method.
                    tableAdapter.setTables(getTables());
                }
            }
        });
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
    public boolean onQueryTextSubmit(String query) {
        // Submit only hides the keyboard, because filtering already happened as the text changed.
        searchView.clearFocus();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        if(item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.stay, R.anim.slide_down);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // An empty or null query filters with an empty string.
        if(TextUtils.isEmpty(query)) {
            tableAdapter.getFilter().filter("");
        } else {
            tableAdapter.getFilter().filter(query);
        }

        tablesRecyclerView.setAdapter(tableAdapter);

        // Returning false leaves the SearchView free to apply its own default handling as well.
        return false;
    }
}
