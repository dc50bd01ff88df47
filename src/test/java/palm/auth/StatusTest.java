/*
 * Checks listenPalmAppStatus against the account app's binder and ACTION_PALM_ID_CHANGE
 * broadcasts. It also checks that a local change with a different linked account signs the app out
 * silently. remoteChange sends a change marked is_local false and drains, so the listener has
 * answered before the next step.
 */
package palm.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.xuanniao.account.api.PalmInitialize;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import palm.auth.prefs.PalmPrefs;

/** Following the account app's status. */
public class StatusTest extends SdkTest {

    private void remoteChange() throws Exception {
        app.sendBroadcast(new Intent(PalmConstants.ACTION_PALM_ID_CHANGE).putExtra("is_local", false));
        drain();
    }

    @Test
    public void reportsSignInSignOutAndUserChange() throws Exception {
        installAccountApp();
        accountApp.userName = "bob";
        PalmIdImpl palmId = create(param());
        // Listening binds the account app; after drain the first report is signIn with code 100,
        // carrying bob's userInfo as uuid.
        palmId.listenPalmAppStatus(recorder);
        drain();
        String bob = accountApp.userInfo();
        // A remote change with the same user is reported as signIn with code 101.
        remoteChange();
        // A stored linked_id that no longer matches the account app's user is reported as signOut
        // -104.
        PalmPrefs.getInstance(app).store.saveString("linked_id", "someone else");
        remoteChange();
        // With no linked id and no user in the account app, the report is signOut -102.
        PalmPrefs.getInstance(app).store.saveString("linked_id", "");
        accountApp.userName = null;
        remoteChange();
        assertEquals(List.of("signIn 100 " + bob, "signIn 101 " + bob, "signOut -104", "signOut -102"),
                recorder.calls);
    }

    @Test
    public void failedBindReportsMinus109() throws Exception {
        installAccountApp();
        // Binding by ACTION_PALM_ID_AUTH now fails, and the listener hears signOut -109 without
        // any drain.
        shadowOf(app).declareActionUnbindable(PalmConstants.ACTION_PALM_ID_AUTH);
        create(param()).listenPalmAppStatus(recorder);
        assertEquals(List.of("signOut -109"), recorder.calls);
    }

    @Test
    public void localChangeWithAnotherLinkedAccountSignsOut() throws Exception {
        create(param());
        List<String> actions = new ArrayList<>();
        // Captures local ACTION_SILENT_LOGOUT broadcasts, which the full SDK's silentLogout sends.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter(PalmConstants.ACTION_SILENT_LOGOUT));
        PalmInitialize.account.signIn("amy");
        // The linked_id equals amy's hash, so a change broadcast with no is_local extra keeps the
        // session.
        PalmPrefs.getInstance(app).store.saveString("linked_id", String.valueOf("amy".hashCode()));
        app.sendBroadcast(new Intent(PalmConstants.ACTION_PALM_ID_CHANGE));
        drain();
        assertEquals(List.of(), actions);
        // Now the linked_id names another account, so the SDK signs out silently and clears
        // linked_id.
        PalmPrefs.getInstance(app).store.saveString("linked_id", String.valueOf("bob".hashCode()));
        app.sendBroadcast(new Intent(PalmConstants.ACTION_PALM_ID_CHANGE));
        drain();
        assertEquals(List.of(PalmConstants.ACTION_SILENT_LOGOUT), actions);
        assertEquals("", PalmPrefs.getInstance(app).store.loadString("linked_id"));
    }
}
