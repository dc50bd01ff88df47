/*
 * Runs one authorization attempt off the caller's thread, scheduled by PalmIdImpl.authorize. It
 * builds a PalmAuthRequest whose callback is an AuthCallback sharing an extras bundle with the
 * AuthListenerAdapter used for the palm app connection. It resolves the palm app's service intent
 * and tries to bind it up to twice. If no intent is found or both binds fail, it falls back to
 * in-app authorization or, without the full SDK, reports ERROR_REMOTE.
 */
package palm.auth;

import palm.auth.ipc.PalmServiceConnection;
import palm.auth.tudc.TudcStore;
import palm.auth.util.PalmLog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;

public class AuthTask implements Runnable {
    public final PalmIdImpl palmId;
    public final PalmID.IPalmAuthListener authListener;
    /**
     * Tracking bundle created in authorize with appid and version; AuthCallback adds "result" and
     * "errcode" to it.
     */
    public final Bundle authBundle;

    public AuthTask(PalmIdImpl palmId, PalmID.IPalmAuthListener authListener, Bundle authBundle) {
        this.palmId = palmId;
        this.authListener = authListener;
        this.authBundle = authBundle;
    }

    @Override
    public void run() {
        // Shared by AuthCallback and AuthListenerAdapter; user info saved by the adapter on
        // success reaches the callback's result through it.
        Bundle extras = new Bundle();
        PalmAuthRequest request = new PalmAuthRequest(palmId.authParam, palmId.isFullSdk,
                new AuthCallback(this, extras));
        // The TUDC store is set up before any binding, so it is ready whichever path handles the
        // request.
        if (palmId.authParam.hasTudc()) {
            TudcStore.getInstance(palmId.authParam.getTudcSpName()).init(palmId.appContext);
        }
        Intent intent = null;
        // When the palm app is to be ignored, intent stays null and control goes straight to the
        // fallback below.
        if (!palmId.authParam.ignorePalmApp()) {
            intent = PalmLog.resolvePalmIntent(palmId.appContext, false);
        }
        PalmLog.logger.d("palm id intent = " + intent);
        if (intent != null) {
            Bundle bundle = new Bundle();
            // The full SDK sends the result of copy(); the light SDK sends the live authParam
            // object.
            if (palmId.isFullSdk) {
                bundle.putParcelable("auth_param", palmId.authParam.copy());
            } else {
                bundle.putParcelable("auth_param", palmId.authParam);
            }
            // host_mode mirrors the resolved intent's extra and defaults to false when the extra
            // is absent.
            bundle.putBoolean("host_mode",
                    intent.getBooleanExtra("host_mode", false));
            PalmID.IPalmAuthListener listener = new AuthListenerAdapter(this, extras, request);
            // Each attempt uses a new PalmServiceConnection. A bindService that returns false or
            // throws counts as a failed attempt, and the first successful bind ends run.
            for (int i = 0; i < 2; ++i) {
                PalmServiceConnection connection = new PalmServiceConnection(
                        palmId.appContext, intent, bundle, listener, palmId.isMainProcess);
                boolean bound;
                try {
                    bound = connection.context.bindService(connection.intent, connection, Context.BIND_AUTO_CREATE);
                } catch (Exception e) {
                    PalmLog.logger.e(Log.getStackTraceString(e));
                    bound = false;
                }
                if (bound) {
                    return;
                }
            }
        }
        // Reached when no intent resolved or both binds failed. Without the full SDK authListener
        // gets a remote failure.
        if (palmId.isFullSdk) {
            if (palmId.isMainProcess) {
                PalmAuthManager.getInstance(palmId.appContext).handleAuthRequest(request);
            } else {
                PalmIdImpl.bindAuthService(palmId, authListener);
            }
        } else if (authListener != null) {
            authListener.onFailure(PalmConstants.ERROR_REMOTE, "palm id service unavailable");
        }
    }
}
