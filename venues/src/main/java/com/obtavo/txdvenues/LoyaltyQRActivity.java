/*
 * Shows the signed-in user's loyalty card as a QR code, with the card name and code as text and
 * buttons for a balance enquiry or the account screen. onCreate hides the card views and buttons,
 * and onResume re-reads the user profile each time the screen returns. onResume shows the card
 * only when the user is logged in and has a non-empty loyalty code; otherwise it shows the no-code
 * message instead. Signed-out users also get a toolbar action, tinted to the app theme, that opens
 * the loyalty setup screen.
 */
package com.obtavo.txdvenues;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import unnamed.AppConfig;
import unnamed.QRCodeEncoder;
import unnamed.UserDataManager;
import unnamed.UserProfile;

public class LoyaltyQRActivity extends BaseActivity {

    protected ImageView qrImageView;
    protected TextView noCodeTextView;
    protected TextView cardNameTextView;
    protected TextView qrCodeTextView;

    protected Button checkBalanceButton;
    protected Button viewAccountButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loyaltyqr);
        Toolbar mapToolbar = (Toolbar) findView(R.id.toolbar);
        setSupportActionBar(mapToolbar);
        applyTitleOnly("My Loyalty Card");

        // Turns on the toolbar's up arrow; onOptionsItemSelected handles it as android.R.id.home
        // and closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        qrImageView = (ImageView) findViewById(R.id.imgLoyaltyQRCode);

        viewAccountButton = (Button) findViewById(R.id.btnViewAccount);
        viewAccountButton.setText("View My Account");

        checkBalanceButton = (Button) findViewById(R.id.btnCheckBalance);
        checkBalanceButton.setText("Make Balance Enquiry");

        noCodeTextView = (TextView) findViewById(R.id.txtNoCode);
        qrImageView = (ImageView) findViewById(R.id.imgLoyaltyQRCode);
        cardNameTextView = (TextView) findViewById(R.id.txtLoyaltyQRCardName);
        qrCodeTextView = (TextView) findViewById(R.id.txtLoyaltyQRCode);


        // The click listeners below are anonymous classes, so they keep this reference to use as
        // the Intent's context.
        final Activity activity = this;

        checkBalanceButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(activity, CheckBalanceActivity.class);
                startActivity(intent);
            }
        });

        viewAccountButton.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(SignupActivity.class, false);
            }
        });

        // Starts with the buttons and card text hidden so nothing flashes before onResume decides
        // what the user may see.
        this.checkBalanceButton.setVisibility(View.GONE);
        this.viewAccountButton.setVisibility(View.GONE);
        this.cardNameTextView.setVisibility(View.GONE);
        this.qrCodeTextView.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, not only at creation, so a login or a new code from another screen
        // shows up on return.
        UserProfile userProfile = UserDataManager.getInstance().getUserProfile();
        String qr = userProfile.getLoyaltyCode();

        // The empty-string check makes a profile with a blank code show the no-code message
        // instead of an empty QR image.
        if (userProfile.isLoggedIn() && qr != null && !qr.equalsIgnoreCase("")) {

            this.checkBalanceButton.setVisibility(View.VISIBLE);
            this.viewAccountButton.setVisibility(View.VISIBLE);
            this.qrImageView.setVisibility(View.VISIBLE);
            this.noCodeTextView.setVisibility(View.GONE);
            this.cardNameTextView.setVisibility(View.VISIBLE);
            this.qrCodeTextView.setVisibility(View.VISIBLE);

            this.cardNameTextView.setText(userProfile.getLoyaltyCardName());
            this.qrCodeTextView.setText(qr);

            // The raw loyalty code is the text encoded into the QR image, passed with QR_CODE as
            // the barcode format and 475 as the last argument.
            QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(qr, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 475);
            Bitmap bitmap;
            try {
                bitmap = qrCodeEncoder.encodeAsBitmap();
                qrImageView.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }

        } else {
            this.checkBalanceButton.setVisibility(View.GONE);
            this.viewAccountButton.setVisibility(View.GONE);
            this.qrImageView.setVisibility(View.GONE);
            this.noCodeTextView.setVisibility(View.VISIBLE);
            this.cardNameTextView.setVisibility(View.GONE);
            this.qrCodeTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();

        UserProfile userProfile = UserDataManager.getInstance().getUserProfile();
        // The loyalty settings action is only inflated for signed-out users; signed-in users get
        // the base menu alone.
        if (!userProfile.isLoggedIn()) {
            mi.inflate(R.menu.loyalty, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        UserProfile userProfile = UserDataManager.getInstance().getUserProfile();
        if (!userProfile.isLoggedIn()) {
            MenuItem loyaltySetting = menu.findItem(R.id.action_loyaltyset);
            // The item is missing whenever the loyalty menu was not inflated, so the null check
            // skips tinting in that case.
            if (loyaltySetting != null) {
                Drawable d = loyaltySetting.getIcon();
                AppConfig.getInstance().tintIcon(d);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_loyaltyset) {
            Intent i = new Intent(LoyaltyQRActivity.this, LoyaltyActivity.class);
            startActivity(i);
            return true;
        }
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
