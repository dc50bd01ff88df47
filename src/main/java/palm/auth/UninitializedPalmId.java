/*
 * Every overridden PalmID method here only logs an error asking the caller to initialize first,
 * then does nothing else. No listener is ever invoked, and the getters return null or false, so
 * calls made too early fail quietly instead of throwing.
 */
package palm.auth;

import palm.auth.util.PalmLog;

import android.app.Activity;
import android.content.Context;

import com.transsion.palmsdk.PalmID;

import java.util.Map;

public class UninitializedPalmId extends PalmID {
    @Override
    public void authorize(final Context context, final IPalmAuthListener listener) {
        // The listener is never called, so a caller waiting on it gets no callback at all.
        PalmLog.logger.e("Please call the initialization method first");
    }

    @Override
    public void listenPalmAppStatus(IPalmStatusListener statusListener) {
        PalmLog.logger.e("Please call the initialization method first");
    }

    @Override
    public void callOpenApi(String openApi, String accessToken,
                            Map<String, Object> params, IPalmApiListener<String> listener) {
        PalmLog.logger.e("Please call the initialization method first");
    }

    @Override
    public String getToken() {
        PalmLog.logger.e("Please call the initialization method first");
        // Null stands for "no token" here, so callers must check before using the result.
        return null;
    }

    @Override
    public String getProfile() {
        PalmLog.logger.e("Please call the initialization method first");
        return null;
    }

    @Override
    public boolean isLoggedIn() {
        PalmLog.logger.e("Please call the initialization method first");
        // Reports logged out regardless of any real session state.
        return false;
    }

    @Override
    public void openPalmCenter(Activity activity, String targetUrl) {
        PalmLog.logger.e("Please call the initialization method first");
    }

    @Override
    public void openUserProfile(Activity activity, String targetUrl) {
        PalmLog.logger.e("Please call the initialization method first");
    }

    @Override
    public void openBindingPhone(Activity activity, String targetUrl) {
        PalmLog.logger.e("Please call the initialization method first");
    }

    @Override
    public void logout(IPalmApiListener<Boolean> listener) {
        // Neither logout overload reports back to its listener, so nothing completes a pending
        // logout.
        PalmLog.logger.e("Please call the initialization method first");
    }

    @Override
    public void logout(boolean isForce, IPalmApiListener<Boolean> listener) {
        PalmLog.logger.e("Please call the initialization method first");
    }
}
