/*
 * logout succeeds only after the full SDK's sign-out broadcast has been handled. It fails with
 * 40106 outside the main process, with 40103 offline, and with the refused code when the sign-out
 * is refused.
 */
package palm.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.transsion.xuanniao.account.api.PalmInitialize;

import java.util.List;

import org.junit.Test;

import palm.auth.prefs.PalmPrefs;

/** Sign-out. */
public class LogoutTest extends SdkTest {

    @Test
    public void signsOutOnceTheFullSdkBroadcasts() throws Exception {
        PalmIdImpl palmId = create(param());
        PalmInitialize.account.signIn("amy");
        PalmPrefs.getInstance(app).store.saveString("linked_id", "42");
        // The answer is asynchronous: nothing is recorded until drain runs the queued work and the
        // broadcast.
        palmId.logout(recorder);
        assertEquals(List.of(), recorder.calls);
        drain();
        assertEquals(List.of("success true"), recorder.calls);
        assertFalse(palmId.isLoggedIn());
        // A successful sign-out also clears the stored linked_id.
        assertEquals("", PalmPrefs.getInstance(app).store.loadString("linked_id"));
    }

    @Test
    public void processNetworkAndRefusalRules() throws Exception {
        // A bare constructor with another process name gives an instance that is not the main
        // process, so logout fails with 40106.
        new PalmIdImpl(app, param().setAppProcess("other")).logout(recorder);
        PalmIdImpl palmId = create(param());
        PalmInitialize.account.signIn("amy");
        setOnline(false);
        palmId.logout(recorder);
        // A nonzero logoutError makes silentLogout broadcast that code instead of signing out, so
        // the account stays signed in.
        PalmInitialize.logoutError = 40104;
        palmId.logout(true, recorder);
        drain();
        assertTrue(palmId.isLoggedIn());
        PalmInitialize.logoutError = 0;
        palmId.logout(true, recorder);
        drain();
        assertFalse(palmId.isLoggedIn());
        assertEquals(List.of("failure 40106 not main process", "failure 40103 network unavailable",
                "failure 40104 sign-out refused", "success true"), recorder.calls);
    }
}
