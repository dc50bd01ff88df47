/*
 * Checks when the SDK renews the access token. After nine time ticks the token is unchanged, and
 * the tenth renews it. After that, one connectivity broadcast leaves the token alone and the next
 * renews it. Separately, a token found in the tudc preferences signs a signed-out app in, once.
 */
package palm.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.transsion.xuanniao.account.api.PalmInitialize;

import org.junit.Test;

/** Keeping the token fresh. */
public class RefreshTest extends SdkTest {

    /**
     * Sends count broadcasts, drains the resulting work and returns the access token the account
     * holds afterwards.
     */
    private String afterBroadcasts(String action, int count) throws Exception {
        for (int i = 0; i < count; i++) {
            app.sendBroadcast(new Intent(action));
        }
        drain();
        return PalmInitialize.account.accessToken;
    }

    @Test
    public void tenthTickAndLaterConnectivityChangesRefresh() throws Exception {
        create(param());
        PalmInitialize.account.signIn("amy");
        String token = PalmInitialize.account.accessToken;
        assertEquals(token, afterBroadcasts(Intent.ACTION_TIME_TICK, 9));
        String ticked = afterBroadcasts(Intent.ACTION_TIME_TICK, 1);
        assertNotEquals(token, ticked);
        assertEquals(ticked, afterBroadcasts(ConnectivityManager.CONNECTIVITY_ACTION, 1));
        // The second connectivity broadcast after the tick is the one that renews.
        assertNotEquals(ticked, afterBroadcasts(ConnectivityManager.CONNECTIVITY_ACTION, 1));
    }

    @Test
    public void signedOutUsesTheTudcTokenOnce() throws Exception {
        SharedPreferences tudc = app.getSharedPreferences("tudc_prefs", Context.MODE_PRIVATE);
        tudc.edit().putString("token", "tudc-1").apply();
        PalmIdImpl palmId = create(param().setTudcSpName("tudc_prefs"));
        assertTrue(palmId.isLoggedIn());
        assertEquals("tudc-1", PalmInitialize.account.refreshToken);
        // The token is removed from the tudc preferences once used, so a later start does not sign
        // in with it again.
        assertNull(tudc.getString("token", null));
    }
}
