/*
 * openPalmCenter, openUserProfile and openBindingPhone each start their own full-SDK activity from
 * the given activity, and a null activity starts nothing.
 */
package palm.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The full SDK's account screens. */
public class ScreensTest extends SdkTest {

    @Test
    public void eachCallStartsItsScreen() throws Exception {
        PalmIdImpl palmId = create(param());
        // A set-up Robolectric activity is needed because the started intents are read back from
        // that activity's shadow.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        palmId.openPalmCenter(activity, null);
        assertEquals(UserCenterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        palmId.openUserProfile(activity, null);
        assertEquals(PersonInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        palmId.openBindingPhone(activity, "uuid");
        assertEquals(BindingPhoneActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // With no activity nothing is started on the application either, even when a url is given.
        palmId.openPalmCenter(null, "url");
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
