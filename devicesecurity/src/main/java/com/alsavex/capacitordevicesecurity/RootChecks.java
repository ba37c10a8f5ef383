/*
 * Decides whether the device looks rooted. It combines its own checks for su, build tags, known
 * root-related packages, root file paths and a writable system mount with the checks of the
 * RootBeer library. isRooted is the entry point: it runs every check in order, appends a reason
 * string for each hit and returns true if any check hits. checkRootWithRootBeer gathers the
 * RootBeer results into a JSObject, and isRooted then copies them over with a "rootBeer:" prefix.
 */
package com.alsavex.capacitordevicesecurity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.getcapacitor.JSArray;
import com.getcapacitor.JSObject;
import com.scottyab.rootbeer.RootBeer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;

public class RootChecks {

    /**
     * Paths whose mere existence counts as a root sign in checkRootFiles. A file or a directory at
     * the path both match.
     */
    private static final String[] ROOT_PATHS = {
            "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su",
            "/system/bin/.ext/.su", "/system/usr/we-need-root/su",
            "/system/xbin/mu",
            "/system/app/Superuser.apk", "/system/app/SuperSU.apk", "/system/app/Magisk.apk",
            "/system/priv-app/Superuser.apk", "/system/priv-app/SuperSU.apk", "/system/priv-app/Magisk.apk",
            "/sbin/magisk", "/sbin/.magisk", "/data/adb/magisk", "/cache/.magisk",
            "/data/adb/magisk/su", "/magisk/.core/magisk"
    };

    /**
     * Package names that checkForDangerousApps looks up through PackageManager; one installed
     * package is enough for a hit.
     */
    private static final String[] DANGEROUS_APPS = {
            "com.noshufou.android.su", "com.thirdparty.superuser", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.zachspong.temprootremovejb", "com.ramdroid.appquarantine",
            "com.topjohnwu.magisk", "de.robv.android.xposed.installer", "com.kingroot.kinguser",
            "com.kingo.root", "com.chelpus.lackypatch", "com.koushikdutta.rommanager",
            "com.dimonvideo.luckypatcher", "com.android.vending.billing.InAppBillingService.LACK",
            "com.saurik.substrate", "com.devadvance.rootcloak", "com.m0narx.su",
            "com.project.elysium", "com.luckypatchers", "org.meowcat.edxposed.manager"
    };

    /**
     * No check here skips the others, so every reason is collected. If reading the RootBeer result
     * throws, for example on a missing key, a "rootBeerException:" reason with the message is
     * added, and the device is not marked rooted for it. Example: when RootBeer reports only its
     * su binary check, "rootBeer:checkForSuBinary" is appended.
     */
    public boolean isRooted(Context context, JSArray arr) {
        boolean isRooted = false;
        if (canExecuteSu()) {
            isRooted = true;
            arr.put("suBinaryExecutable");
        }
        if (checkBuildTags()) {
            isRooted = true;
            arr.put("buildTagsContainTestKeys");
        }
        if (checkForDangerousApps(context)) {
            isRooted = true;
            arr.put("dangerousAppsInstalled");
        }
        if (checkRootFiles()) {
            isRooted = true;
            arr.put("rootFilesDetected");
        }
        if (checkSystemRW()) {
            isRooted = true;
            arr.put("systemPartitionRW");
        }
        JSObject rootBeerStatus = checkRootWithRootBeer(context);
        try {
            if (rootBeerStatus.getBoolean("isRooted")) {
                isRooted = true;
                JSONArray reasons = rootBeerStatus.getJSONArray("reasons");
                for(int i = 0; i < reasons.length(); i++) {
                    arr.put("rootBeer:" + reasons.getString(i));
                }
            }
        } catch (Exception e) {
            arr.put("rootBeerException:" + e.getMessage());
        }

        return isRooted;
    }

    /**
     * First asks which for su, through two absolute paths and then through PATH. Splitting on
     * spaces makes "/system/xbin/which su" run /system/xbin/which with the argument su, and any
     * output line returns true. Failing that, it runs su -c id and treats exit code 0 as success;
     * waitFor blocks until su exits.
     */
    private boolean canExecuteSu() {
        String[] suPaths = {"/system/xbin/which su", "/system/bin/which su", "which su"};
        for (String path : suPaths) {
            try {
                Process process = Runtime.getRuntime().exec(path.split(" "));
                try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                    if (in.readLine() != null) return true;
                } finally {
                    process.destroy();
                }
            } catch (Exception ignored) {}
        }
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"su", "-c", "id"});
            return process.waitFor() == 0;
        } catch (Exception ignored) {
        } finally {
            if (process != null) process.destroy();
        }
        return false;
    }

    private boolean checkBuildTags() {
        String tags = Build.TAGS;
        // A TAGS value containing "test-keys" marks a build signed with test keys.
        return tags != null && tags.contains("test-keys");
    }

    private boolean checkForDangerousApps(Context context) {
        PackageManager pm = context.getPackageManager();
        for (String packageName : DANGEROUS_APPS) {
            try {
                // getPackageInfo throws NameNotFoundException when the package is absent, and the
                // loop moves on to the next name; the first package found returns true.
                pm.getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {}
        }
        return false;
    }

    private boolean checkRootFiles() {
        for (String path : ROOT_PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    /**
     * Public, unlike the other checks here. Runs ten RootBeer checks one after another and records
     * each hit under its method name. Returns an object with the isRooted and reasons keys that
     * isRooted reads back.
     */
    public JSObject checkRootWithRootBeer(Context context) {
        JSObject ret = new JSObject();
        JSArray reasons = new JSArray();

        RootBeer rootBeer = new RootBeer(context);
        boolean isRooted = false;

        if (rootBeer.isRooted()) {
            reasons.put("isRooted");
            isRooted = true;
        }

        if (rootBeer.detectRootManagementApps()) {
            reasons.put("detectRootManagementApps");
            isRooted = true;
        }

        if (rootBeer.detectPotentiallyDangerousApps()) {
            reasons.put("detectPotentiallyDangerousApps");
            isRooted = true;
        }

        if (rootBeer.checkForSuBinary()) {
            reasons.put("checkForSuBinary");
            isRooted = true;
        }

        if (rootBeer.checkForDangerousProps()) {
            reasons.put("checkForDangerousProps");
            isRooted = true;
        }

        if (rootBeer.checkForRWPaths()) {
            reasons.put("checkForRWPaths");
            isRooted = true;
        }

        if (rootBeer.detectTestKeys()) {
            reasons.put("detectTestKeys");
            isRooted = true;
        }

        if (rootBeer.checkSuExists()) {
            reasons.put("checkSuExists");
            isRooted = true;
        }

        if (rootBeer.checkForRootNative()) {
            reasons.put("checkForRootNative");
            isRooted = true;
        }

        if (rootBeer.checkForMagiskBinary()) {
            reasons.put("checkForMagiskBinary");
            isRooted = true;
        }

        ret.put("isRooted", isRooted);
        ret.put("reasons", reasons);
        return ret;
    }

    /**
     * Runs mount and returns true at the first line containing both "/system" and "rw" anywhere as
     * substrings, since the fields aren't parsed. If exec fails, the result is false.
     */
    private boolean checkSystemRW() {
        try {
            Process process = Runtime.getRuntime().exec("mount");
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    if (line.contains("/system") && line.contains("rw")) return true;
                }
            } finally {
                process.destroy();
            }
        } catch (IOException ignored) {}
        return false;
    }


}
