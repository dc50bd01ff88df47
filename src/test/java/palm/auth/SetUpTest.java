/*
 * PalmID.instance gives an UninitializedPalmId that ignores calls until createInstance runs, after
 * which every call returns that first instance. The main process is recognised by appProcess
 * matching the package name.
 */
package palm.auth;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.transsion.palmsdk.PalmID;

import org.junit.Test;

public class SetUpTest extends SdkTest {

    @Test
    public void instanceBeforeSetUpIsThePlaceholderThenOnePerApp() throws Exception {
        PalmID placeholder = PalmID.instance(app);
        assertTrue(placeholder instanceof UninitializedPalmId);
        placeholder.authorize(app, recorder);
        assertTrue(recorder.calls.isEmpty());

        PalmIdImpl palmId = create(param());
        // The differing appid is ignored, and the first instance stays.
        assertSame(palmId, PalmID.createInstance(app, param().setAppid("other")));
        assertSame(palmId, PalmID.instance(app));
        assertTrue(palmId.isMainProcess);
        assertTrue(palmId.isFullSdk);
    }

    @Test
    public void anotherProcessNameIsNotTheMainProcess() throws Exception {
        PalmIdImpl palmId = create(param().setAppProcess(app.getPackageName() + ":remote"));
        assertFalse(palmId.isMainProcess);
    }
}
