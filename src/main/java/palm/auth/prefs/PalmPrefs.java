/*
 * Gives process-wide access to the SDK's private SharedPreferences, through a lazily created
 * singleton and its Store, which reads and writes strings by key.
 */
package palm.auth.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.palmsdk.PalmConstants;

/**
 * The SDK's own settings, kept in the SharedPreferences palm_config.
 */
public class PalmPrefs {
    public static PalmPrefs instance;
    public final Store store;

    public PalmPrefs(Context context) {
        // The application context keeps the singleton from holding an activity alive.
        this.store = new Store(context.getApplicationContext()
                .getSharedPreferences(PalmConstants.SP_NAME, Context.MODE_PRIVATE));
    }

    public static PalmPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (PalmPrefs.class) {
                if (instance == null) {
                    instance = new PalmPrefs(context);
                }
            }
        }
        return instance;
    }

    public static class Store {
        public final SharedPreferences prefs;

        public Store(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        public String loadString(String key) {
            // An absent key gives null.
            return prefs.getString(key, null);
        }

        public void saveString(String key, String value) {
            // apply updates memory at once and writes to disk in the background, so a read right
            // afterwards in this process sees the new value.
            prefs.edit().putString(key, value).apply();
        }
    }
}
