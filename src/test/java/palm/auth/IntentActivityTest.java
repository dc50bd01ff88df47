/*
 * When an intent activity is set, authorize delivers its result by starting that activity instead
 * of calling the listener. parseIntent then turns the started intent back into listener calls.
 */
package palm.auth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.transsion.xuanniao.account.api.PalmInitialize;

import java.util.List;

import org.junit.Test;

/** Results delivered to the app's intent activity, read back with parseIntent. */
public class IntentActivityTest extends SdkTest {

    @Test
    public void resultsReachTheActivityAndParseBack() throws Exception {
        installAccountApp();
        accountApp.userName = "bob";
        PalmIdImpl palmId = create(param().setIntentActivity("palm.app.ResultActivity"));
        palmId.authorize(app, recorder);
        drain();
        // Nothing reaches the listener directly; the result waits inside the started intent.
        assertEquals(List.of(), recorder.calls);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("palm.app.ResultActivity", started.getComponent().getClassName());
        palmId.parseIntent(started, recorder);
        assertEquals(List.of("success " + PalmInitialize.account.accessToken), recorder.calls);
        assertEquals("bob", recorder.result.getUserName());

        // Offline and signed out, the 40103 failure also travels through the intent activity
        // rather than straight to the listener.
        setOnline(false);
        PalmInitialize.account.setToken(app, "", "");
        palmId.authorize(app, recorder);
        palmId.parseIntent(shadowOf(app).getNextStartedActivity(), recorder);
        assertEquals("failure 40103 network unavailable", recorder.calls.get(1));
        // An intent that carries no result gives failure 0 with a null message.
        palmId.parseIntent(new Intent(), recorder);
        assertEquals("failure 0 null", recorder.calls.get(2));
    }
}
