/*
 * Displays the static licences layout under a toolbar titled "Licences". The up button finishes
 * the activity, and every other menu item is handled by the base class.
 */
package com.obtavo.txdvenues;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

public class LicenseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_licence);

        setSupportActionBar((Toolbar) findView(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        applyTitleOnly("Licences");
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
        else
        {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
