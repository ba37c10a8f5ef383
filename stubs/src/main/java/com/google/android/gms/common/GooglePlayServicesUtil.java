/* Stand-in for Google Play services (it cannot be had here): the maps stand-in is always there. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) { return ConnectionResult.SUCCESS; }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) { return new Dialog(activity); }
}
