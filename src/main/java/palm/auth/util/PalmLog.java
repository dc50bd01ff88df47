/*
 * Wraps android.util.Log under the SDK's tag and gathers static helpers: a network check, the
 * common request parameters and the lookup of an installed account app's auth service.
 * resolvePalmIntent depends on a cloud config cached in PalmPrefs. Until that config has been
 * stored it returns null, so sign-in through the account app cannot begin.
 */
package palm.auth.util;

import palm.auth.prefs.PalmPrefs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.palmsdk.PalmConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Logging and the small helpers that the sign-in classes share.
 */
public class PalmLog {

    public static final PalmLog logger = new PalmLog();

    public void d(String msg) {
        Log.d(PalmConstants.TAG, msg);
    }

    public void e(String msg) {
        Log.e(PalmConstants.TAG, msg);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The app's package and version and the SDK version, sent with every config request.
     */
    public static Map<String, Object> buildCommonParams(Context context) {
        Map<String, Object> params = new HashMap<>();
        params.put(PalmConstants.EXTRA_PACKAGE_NAME, context.getPackageName());
        try {
            // If the package cannot be read, app_version is left out and the other two entries are
            // still sent.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("app_version", info.versionName);
        } catch (Exception e) {
            logger.e(Log.getStackTraceString(e));
        }
        // A fixed version string, sent as sdk_version.
        params.put("sdk_version", "1.1.0.02");
        return params;
    }

    /**
     * The account app's auth service, among the installed ones whose package the cached cloud
     * config lists, or null. hostMode is true when the main process binds it to follow the
     * account app's status, and false for a one-off sign-in, which passes it on to the service.
     */
    public static Intent resolvePalmIntent(Context context, boolean hostMode) {
        try {
            String config = PalmPrefs.getInstance(context).store.loadString(PalmConstants.KEY_PALM_APP);
            if (TextUtils.isEmpty(config)) {
                return null;
            }
            // The stored value is a JSON object whose KEY_PALM_APP field holds the package list.
            // optString yields that list as text, which is then parsed as an array; a missing
            // field gives an empty array.
            JSONArray apps = new JSONArray(new JSONObject(config).optString(PalmConstants.KEY_PALM_APP, "[]"));
            Intent intent = new Intent(PalmConstants.ACTION_PALM_ID_AUTH);
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
            // The config's order decides: the first listed package that has a matching service
            // wins, whatever order the package manager returns.
            for (int i = 0; i < apps.length(); i++) {
                for (ResolveInfo info : services) {
                    if (TextUtils.equals(apps.getString(i), info.serviceInfo.packageName)) {
                        // setPackage limits the intent to that one app, so binding reaches only
                        // its service.
                        return intent.setPackage(info.serviceInfo.packageName)
                                .putExtra(PalmConstants.EXTRA_HOST_MODE, hostMode);
                    }
                }
            }
        } catch (Exception e) {
            // Malformed config is logged and gives null, just as an absent config does.
            logger.e(Log.getStackTraceString(e));
        }
        return null;
    }
}
