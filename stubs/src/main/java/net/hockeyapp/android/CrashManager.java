/* Stand-in for HockeyApp crash reporting (the service can't be had here): registering does nothing. */
package net.hockeyapp.android;

import android.content.Context;

public final class CrashManager {
    public static void register(Context context) { }
}
