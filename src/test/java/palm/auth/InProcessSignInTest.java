/*
 * Drives authorize in the app's main process and in another process; both start the full SDK's
 * LoginActivity, and the test then finishes that screen by hand. openedScreen builds the activity
 * from the intent that authorize started, so each authorize must be drained before the screen is
 * taken. The recorder then shows what the listener received.
 */
package palm.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.account.PalmAccProvider;
import com.transsion.xuanniao.account.api.PalmAuthService;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Sign-in on the full SDK's own sign-in screen. */
public class InProcessSignInTest extends SdkTest {

    private LoginActivity openedScreen() {
        Intent started = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(LoginActivity.class, started).setup().get();
    }

    @Test
    public void signInScreenAnswersTheListener() throws Exception {
        PalmIdImpl palmId = create(param());
        palmId.authorize(app, recorder);
        drain();
        // Backing out of the first screen must report cancel, and a second authorize must still
        // open a new screen.
        openedScreen().onBackPressed();
        palmId.authorize(app, recorder);
        drain();
        openedScreen().signIn("amy");
        assertEquals(List.of("cancel", "success " + palmId.getToken()), recorder.calls);
        assertTrue(palmId.isLoggedIn());
        assertEquals("amy", recorder.result.getNickName());
        assertTrue(palmId.getProfile().contains("\"xuanniaoId\":\"amy\""));
    }

    @Test
    public void otherProcessSignsInThroughTheAppsOwnAuthService() throws Exception {
        // The other-process path reaches the account through PalmAccProvider and binds
        // PalmAuthService by ACTION_PALM_ACCOUNT_AUTH in the app's own package. Both are therefore
        // registered with Robolectric before the SDK is created.
        Robolectric.setupContentProvider(PalmAccProvider.class, PalmAccProvider.buildAuthority(app));
        Intent intent = new Intent(PalmConstants.ACTION_PALM_ACCOUNT_AUTH).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, PalmAuthService.class),
                Robolectric.setupService(PalmAuthService.class).onBind(intent));
        // An appProcess that differs from the package name makes this instance not the main
        // process, so sign-in goes through the bound service.
        PalmIdImpl palmId = create(param().setAppProcess("other"));
        palmId.authorize(app, recorder);
        drain();
        openedScreen().signIn("amy");
        // Only success is expected here, because this test's recorder starts empty and nothing was
        // cancelled.
        assertEquals(List.of("success " + palmId.getToken()), recorder.calls);
        assertTrue(palmId.isLoggedIn());
    }
}
