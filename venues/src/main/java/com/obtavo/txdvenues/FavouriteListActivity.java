/*
 * Binds the bookmark rows stored in the DAO session to a list, and turns a tapped row into a venue
 * selection by looking up its venue id in the session. The adapter is filled once in onCreate and
 * refilled by refreshList, which also switches between the list and the empty message. That switch
 * first happens on the first onResume, so until then both views keep the visibility set in the
 * layout. The add action opens the venue list, and any bookmark added there appears on return
 * because onResume queries again.
 */
package com.obtavo.txdvenues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvonor.data.FavouriteDao;
import com.ixvonor.data.Favourite;

import java.util.List;

import unnamed.AppConfig;
import unnamed.AppDataManager;
import unnamed.FavouriteAdapter;

/**
 * Lists bookmarked venues, newest first. The list reloads on resume and on the REFRESH broadcast.
 */
public class FavouriteListActivity extends BaseActivity
{

    protected ListView favouritesList;
    protected FavouriteAdapter favouritesAdapter;
    protected ViewGroup emptyMessage;

    /**
     * Registered in onCreate and unregistered in onDestroy, so refreshes arrive even while the
     * screen is paused. The two calls must stay paired.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favourite_venues);
        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        favouritesList = (ListView)findView(R.id.lstFavouriteVenues);
        // The first query fills the adapter here. Later refreshes replace its items instead of
        // creating a new adapter, so the listener below keeps reading from the same object.
        favouritesAdapter = new FavouriteAdapter(this, getFavourites(), R.layout.listitem_favourite_venue);
        favouritesList.setAdapter(favouritesAdapter);
        emptyMessage = (ViewGroup)findView(R.id.msgNoneFound);

        favouritesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position indexes the adapter's current items, so after a refresh it still
                // matches the row on screen. The selected venue comes from the session by id, not
                // from the bookmark row itself.
                selectVenue(getSession().getVenue(favouritesAdapter.getItem(position).getVenueId()));
            }
        });

        IntentFilter intentFilter = new IntentFilter("android.intent.action.REFRESH");
        // Registration comes after the adapter and empty message are assigned, because the
        // receiver calls refreshList, which uses both.
        registerReceiver(refreshReceiver, intentFilter);
    }

    protected List<Favourite> getFavourites()
    {
        // Sorted by bookmarkedDate in descending order, so the most recent bookmark is first.
        return AppDataManager.getInstance().getDaoSession().getFavouriteDao().queryBuilder().orderDesc(FavouriteDao.Properties.bookmarkedDate).list();
    }

    /**
     * A count of 0 hides the list and shows the empty message. Any count above 0 does the reverse.
     */
    protected void refreshList()
    {
        favouritesAdapter.setItems(getFavourites());
        favouritesList.setVisibility(favouritesAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        emptyMessage.setVisibility(favouritesAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.favouritevenues, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {

        MenuItem addFavourite = menu.findItem(R.id.action_addfavourite);
        // findItem returns null if the id is missing from the inflated menu resource, so that
        // resource must keep this item. The tint is applied again each time the menu is prepared.
        AppConfig.getInstance().tintIcon(addFavourite.getIcon());

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            result = true;
        }
        else if (id == R.id.action_addfavourite) {

            openActivity(VenueListActivity.class, false);
            result = true;
        }
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppDataManager.getInstance().getUserProfile();
        // Because this runs after the first onCreate as well, the empty-message check also covers
        // a first launch with no bookmarks.
        refreshList();
    }


    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onStop() {

        super.onStop();
    }
}
