/*
 * Tests sign-in through the account app's auth service. With a signed-in account app, authorize
 * reports success, the SDK counts as logged in, and the linked account is recorded. With a
 * signed-out one, no listener call arrives and the full SDK's LoginActivity is started instead.
 * The service callback also routes a cancel, an error and a bind failure to the listener.
 */
package palm.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.xuanniao.account.api.PalmInitialize;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import java.util.List;

import org.junit.Test;

import palm.auth.ipc.PalmServiceConnection;
import palm.auth.prefs.PalmPrefs;

/** Sign-in through the account app's auth service. */
public class AccountAppSignInTest extends SdkTest {

    @Test
    public void signsInStoresTokensAndRecordsTheLinkedAccount() throws Exception {
        installAccountApp();
        accountApp.userName = "bob";
        PalmIdImpl palmId = create(param());
        palmId.authorize(app, recorder);
        // The assertions come after drain, since authorize reports its result asynchronously.
        drain();
        assertEquals(List.of("success " + PalmInitialize.account.accessToken), recorder.calls);
        assertEquals("bob", recorder.result.getNickName());
        assertTrue(palmId.isLoggedIn());
        // The linked id and package land under linked_id and linked_pkg, the keys saveLinked
        // writes in the main process.
        assertEquals(accountApp.loggedId(), PalmPrefs.getInstance(app).store.loadString("linked_id"));
        assertEquals(ACCOUNT_APP, PalmPrefs.getInstance(app).store.loadString("linked_pkg"));
    }

    @Test
    public void signedOutAccountAppFallsBackToTheSignInScreen() throws Exception {
        installAccountApp();
        PalmIdImpl palmId = create(param());
        palmId.authorize(app, recorder);
        drain();
        // The listener has not been called, because the sign-in screen, not the service, will
        // answer this request.
        assertTrue(recorder.calls.isEmpty());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void cancelAndErrorResultsReachTheListener() throws Exception {
        // Built directly with isMainProcess true, so the callback can be driven without a bound
        // service.
        PalmServiceConnection connection = new PalmServiceConnection(app,
                new Intent(PalmConstants.ACTION_PALM_ID_AUTH).setPackage(ACCOUNT_APP), new Bundle(), recorder, true);
        Bundle cancel = new Bundle();
        cancel.putInt("error_code", 30000);
        // The connection was never bound, so unbind does nothing and only the listener hears the
        // result.
        connection.serviceCallback.onResult(cancel);
        Bundle error = new Bundle();
        error.putInt("error_code", 40104);
        error.putString("error_message", "refused");
        connection.serviceCallback.onResult(error);
        // A null binder makes onServiceConnected fail, and that failure must reach the listener as
        // a remote failure.
        connection.onServiceConnected(null, null);
        assertEquals(List.of("cancel", "failure 40104 refused"), recorder.calls.subList(0, 2));
        // Only the prefix is checked, because the rest of the message comes from the exception.
        assertTrue(recorder.calls.get(2).startsWith("failure 40102 "));
    }
}
