/*
 * Lets the user view and edit the loyalty card number and name held on the shared user profile.
 * onCreate fills both fields from the profile. Save writes the field text back to the profile
 * object from the user data manager and closes the screen. Back and up close the screen without
 * writing, so unsaved edits are discarded.
 */
package com.obtavo.txdvenues;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import unnamed.UserDataManager;
import unnamed.UserProfile;

public class LoyaltyActivity extends BaseActivity
{

    protected EditText cardNumberInput;
    protected EditText cardNameInput;
    protected ImageView qrCodeImage;
    protected Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loyalty);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Toolbar setup is skipped when the layout has no toolbar, and errors from setting up the
        // action bar are printed rather than thrown.
        if (toolbar != null) {

            setSupportActionBar(toolbar);

            try {

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        applyTitleOnly("Card Settings");

        cardNumberInput = (EditText)findViewById(R.id.editLoyaltyCardNumber);
        cardNameInput = (EditText)findViewById(R.id.editLoyaltyCardName);
        saveButton = (Button)findViewById(R.id.btnSaveLoyaltyCardDetails);
        qrCodeImage = (ImageView)findViewById(R.id.imgLoyaltyQRCode);

        UserProfile userProfile = UserDataManager.getInstance().getUserProfile();

        cardNumberInput.setText(userProfile.getCardNumber());

        cardNameInput.setText(userProfile.getCardName());

        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // The profile is fetched again at click time. The raw field text is written to it,
                // including empty strings when a field is cleared.
                UserProfile userProfile = UserDataManager.getInstance().getUserProfile();
                userProfile.setCardNumber(cardNumberInput.getText().toString());
                userProfile.setCardName(cardNameInput.getText().toString());
                finish();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = false;

        switch (item.getItemId()) {

            default:
                result = super.onOptionsItemSelected(item);
                break;

            // Up closes without saving and uses the stay/slide_forward transition.
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.stay, R.anim.slide_forward);
                result = true;
                break;
        }

        return result;
    }

    @Override
    public void onBackPressed()
    {
        // Back also closes without saving, but without the custom transition that up uses.
        finish();
    }
}
