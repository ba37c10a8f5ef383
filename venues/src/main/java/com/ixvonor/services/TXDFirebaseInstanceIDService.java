/*
 * Reacts to a Firebase Instance ID token refresh by reading the new token and registering it with
 * the app server. The body holds a "user" object and a "device" object. The user object has the
 * email and device ID. The device object has the OS release, manufacturer and model, tablet or
 * phone, and the token. The body is posted through AppDataManager with the profile's auth token.
 * Any exception while building or sending is printed and dropped, and no retry follows.
 */
package com.ixvonor.services;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.obtavo.txdvenues.R;

import java.util.HashMap;

import org.json.JSONObject;

import unnamed.AppDataManager;

public class TXDFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh()
    {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

        // Send the Instance ID token to the app server.
        sendTokenToServer(refreshedToken);
    }
    private void sendTokenToServer(String token)
    {
        try
        {
            HashMap<String, Object> bodyMap = new HashMap<>();

            JSONObject userJSON = new JSONObject();
            AppDataManager appDataManager = AppDataManager.getInstance();

            // Email
            if (appDataManager.isLoggedIn())
            {
                // Keys are left out rather than sent empty: the email is added only for a
                // logged-in user with a non-null address, and the device ID only when it is not
                // the empty string.
                if(appDataManager.getUserProfile().getEmailAddress() != null)
                    userJSON.put("emailAddress", appDataManager.getUserProfile().getEmailAddress());
            }
            // Device ID
            String deviceId = appDataManager.getUserProfile().getDeviceId();
            if (!deviceId.equalsIgnoreCase(""))
                userJSON.put("deviceId", deviceId);

            bodyMap.put("user", userJSON);

            JSONObject tokenJSON = new JSONObject();
            tokenJSON.put("version", Build.VERSION.RELEASE);
            tokenJSON.put("model", String.format("%s %s", Build.MANUFACTURER, Build.MODEL));
            if(isTablet(getApplicationContext()))
                tokenJSON.put("type", "Android - Tablet");
            else
                tokenJSON.put("type", "Android - Phone");
            tokenJSON.put("token", token);

            bodyMap.put("device", tokenJSON);

            // The endpoint name is read from the settings_api_method_registerPN string resource
            // rather than fixed in code.
            AppDataManager.getInstance().postRequest(appDataManager.getUserProfile().getAuthToken(), getApplicationContext().getResources().getString(R.string.settings_api_method_registerPN), bodyMap, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private static boolean isTablet(Context context)
    {
        // Masks the size bits of screenLayout, so large and xlarge screens count as tablets and
        // small, normal or undefined sizes count as phones.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
