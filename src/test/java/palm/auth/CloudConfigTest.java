/*
 * Creating the SDK fetches the cloud client config for client "palmid". The raw response and the
 * first configMap, which lists the account app, are stored in the palm_config preferences. A later
 * initSdk calls the server again only once palm_update_time is more than a day old.
 */
package palm.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.palmsdk.PalmConstants;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

/** The daily cloud config fetch. */
public class CloudConfigTest extends SdkTest {

    @Test
    public void fetchedOnceADayAndCached() throws Exception {
        // This is added before create so that the fetched config lists the account app, which the
        // final assertion of this block looks for.
        server.accountApps.add(ACCOUNT_APP);
        PalmIdImpl palmId = create(param());
        assertEquals(List.of("palmid"), server.configClients);
        SharedPreferences prefs = app.getSharedPreferences("palm_config", Context.MODE_PRIVATE);
        JSONObject config = new JSONObject(prefs.getString("cloudClientConfigs", null));
        assertEquals(config.getJSONArray("cloudClientConfigs").getJSONObject(0).getJSONObject("configMap").toString(),
                prefs.getString("palm_app_array", null));
        assertTrue(prefs.getString("palm_app_array", null).contains(ACCOUNT_APP));

        palmId.initSdk(app);
        drain();
        assertEquals(1, server.configClients.size());
        // Setting the stored update time two days back makes the cached config stale. The next
        // initSdk must therefore fetch again, while the one just before it, with the fresh time,
        // did not.
        prefs.edit().putLong("palm_update_time", System.currentTimeMillis() - 2 * PalmConstants.ONE_DAY).apply();
        palmId.initSdk(app);
        drain();
        assertEquals(2, server.configClients.size());
    }
}
