/*
 * Covers authorize's early answers. Offline, it fails with 40103 without starting a sign-in. An
 * account that is already signed in answers success with the stored token and profile, during the
 * call itself. In another process that answer comes through PalmAccProvider.
 */
package palm.auth;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.net.Uri;

import com.transsion.palmsdk.account.PalmAccProvider;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.xuanniao.account.api.PalmInitialize;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The rules that authorize applies before any sign-in runs. */
public class SignInRulesTest extends SdkTest {

    @Test
    public void offlineFailsWith40103() throws Exception {
        PalmIdImpl palmId = create(param());
        setOnline(false);
        palmId.authorize(app, recorder);
        // No drain runs, so this failure is given during the authorize call.
        assertEquals(List.of("failure 40103 network unavailable"), recorder.calls);
    }

    @Test
    public void signedInAnswersAtOnceFromStoredTokenAndProfile() throws Exception {
        PalmIdImpl palmId = create(param());
        PalmInitialize.account.signIn("amy");
        palmId.authorize(app, recorder);
        assertEquals(List.of("success " + PalmInitialize.account.accessToken), recorder.calls);
        assertEquals("amy", recorder.result.getNickName());
    }

    @Test
    public void signedInAnswersFromTheProviderInAnotherProcess() throws Exception {
        // The provider's authority is served by MainProcessProvider, which sees the account only
        // while it answers a query.
        Robolectric.setupContentProvider(MainProcessProvider.class, PalmAccProvider.buildAuthority(app));
        PalmInitialize.account.signIn("amy");
        String token = PalmInitialize.account.accessToken;
        PalmIdImpl palmId = create(param().setAppProcess("other"));
        // From here this process has no account provider, so the token can only come through the
        // content provider.
        XNManager.getInstance().setAccountProvider(null);
        palmId.authorize(app, recorder);
        assertEquals(List.of("success " + token), recorder.calls);
        assertEquals("amy", recorder.result.getNickName());
    }

    /** The main process's provider, whose full SDK is set up while this process's is not. */
    public static class MainProcessProvider extends PalmAccProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The provider is set only for the length of the query and cleared in finally, so
            // everything outside a query sees it as not set up.
            XNManager.getInstance().setAccountProvider(PalmInitialize.account);
            try {
                return super.query(uri, projection, selection, args, order);
            } finally {
                XNManager.getInstance().setAccountProvider(null);
            }
        }
    }
}
