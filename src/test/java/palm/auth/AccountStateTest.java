/*
 * Checks that PalmIdImpl reports sign-in state, token and profile from the full SDK's account in
 * the main process. It also checks that a process set up as not the main one gets the same values
 * through PalmAccProvider. Finally it inserts token and linked rows through the provider and
 * checks that they reach palmId and PalmPrefs.
 */
package palm.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.net.Uri;

import com.transsion.palmsdk.account.PalmAccProvider;
import com.transsion.xuanniao.account.api.PalmInitialize;

import org.junit.Test;
import org.robolectric.Robolectric;

import palm.auth.prefs.PalmPrefs;

/** Account state in the main process, and through PalmAccProvider in the others. */
public class AccountStateTest extends SdkTest {

    @Test
    public void mainProcessReadsTheFullSdk() throws Exception {
        PalmIdImpl palmId = create(param());
        assertFalse(palmId.isLoggedIn());
        PalmInitialize.account.signIn("amy");
        assertTrue(palmId.isLoggedIn());
        assertEquals(PalmInitialize.account.accessToken, palmId.getToken());
        assertEquals(PalmInitialize.account.accountInfo, palmId.getProfile());
    }

    @Test
    public void otherProcessReadsAndWritesThroughTheProvider() throws Exception {
        String authority = PalmAccProvider.buildAuthority(app);
        // Registers the provider under the authority the SDK builds, so content URIs resolve
        // inside the test.
        Robolectric.setupContentProvider(PalmAccProvider.class, authority);
        // An app process name of other makes this test process count as not the main one, so its
        // reads go through the provider.
        PalmIdImpl palmId = create(param().setAppProcess("other"));
        assertFalse(palmId.isLoggedIn());
        PalmInitialize.account.signIn("amy");
        assertTrue(palmId.isLoggedIn());
        assertEquals(PalmInitialize.account.accessToken, palmId.getToken());
        assertEquals(PalmInitialize.account.accountInfo, palmId.getProfile());

        ContentValues token = new ContentValues();
        token.put("aToken", "a1");
        token.put("rToken", "r1");
        // The token row carries aToken and rToken, and getToken then returns the new access token.
        app.getContentResolver().insert(Uri.parse("content://" + authority + "/token"), token);
        assertEquals("a1", palmId.getToken());
        ContentValues linked = new ContentValues();
        linked.put("linkedPkg", ACCOUNT_APP);
        linked.put("linkedId", "42");
        app.getContentResolver().insert(Uri.parse("content://" + authority + "/linked"), linked);
        // The provider's linkedId value is stored under PalmPrefs' linked_id key.
        assertEquals("42", PalmPrefs.getInstance(app).store.loadString("linked_id"));
    }
}
