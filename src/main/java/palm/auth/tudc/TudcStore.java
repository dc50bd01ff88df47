/*
 * Keeps one TudcStore per preferences name, each caching the token string found in that file. init
 * and isAvailable reread the token from the file, and clear removes it from both the file and the
 * cache.
 */
package palm.auth.tudc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * The TUDC token that an older sign-in module left in its own SharedPreferences.
 */
public class TudcStore {
    public static final HashMap<String, TudcStore> instances = new HashMap<>(2);
    public final String spName;
    public String token;

    public TudcStore(String spName) {
        this.spName = spName;
    }

    /**
     * Synchronized so that two threads asking for the same name get the same instance.
     */
    public static synchronized TudcStore getInstance(String spName) {
        TudcStore store = instances.get(spName);
        if (store == null) {
            store = new TudcStore(spName);
            instances.put(spName, store);
        }
        return store;
    }

    public SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public void init(Context context) {
        // The cache is filled only here, so token stays null until init or isAvailable runs.
        token = prefs(context).getString("token", null);
    }

    public boolean isAvailable(Context context) {
        init(context);
        return !TextUtils.isEmpty(token);
    }

    public void clear(Context context) {
        prefs(context).edit().remove("token").apply();
        token = null;
    }
}
