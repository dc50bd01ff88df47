/*
 * Binds to the remote auth service and, once connected, asks it to refresh with the stored extras,
 * passing serviceCallback for the answer. The callback unbinds and turns the result bundle into
 * onSignIn or onSignOut calls on the status listener. The service field is the shared bound-state
 * flag, and palmLogin is written by AccountStatusReceiver before each bind.
 */
package palm.auth.ipc;

import palm.auth.util.PalmLog;
import palm.auth.prefs.PalmPrefs;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmID;

public class AuthServiceConnection implements ServiceConnection {
    public final Context appContext;
    public final Intent serviceIntent;
    public final Bundle extras;
    public final PalmID.IPalmStatusListener statusListener;
    public boolean palmLogin = false;
    /**
     * Non-null only while bound. Nulling it before unbindService stops the callback paths and the
     * connect-error path from unbinding twice.
     */
    public IPalmAuthService service;
    public final IPalmAuthCallback.Stub serviceCallback = new IPalmAuthCallback.Stub() {

        @Override
        public void onCancel() throws RemoteException {
            if (service != null) {
                service = null;
                appContext.unbindService(AuthServiceConnection.this);
            }
        }

        @Override
        public void onResult(Bundle result) throws RemoteException {
            if (service != null) {
                service = null;
                appContext.unbindService(AuthServiceConnection.this);
            }

            result.setClassLoader(AuthServiceConnection.class.getClassLoader());
            // A bundle without status is a success, and its logged_id is checked against the
            // locally linked id. A bundle with status is forwarded as a sign-out with that code;
            // the default applies only if the value is not an int.
            if (!result.containsKey("status")) {
                String loggedId = result.getString("logged_id");
                String linkedId = PalmPrefs.getInstance(appContext).store.loadString("linked_id");
                PalmLog.logger.d("setResult linkedId = " + linkedId + " loggedId = " + loggedId);
                // An empty linked id never counts as a mismatch, but a null logged_id against a
                // non-empty linked id does, and that gives STATUS_USER_CHANGE.
                if (!TextUtils.isEmpty(linkedId) && !TextUtils.equals(linkedId, loggedId)) {
                    // linkedId和loggedId不匹配
                    if (statusListener != null) {
                        statusListener.onSignOut(PalmConstants.STATUS_USER_CHANGE);
                    }
                } else {
                    String userInfo = result.getString("user_info", "");
                    if (statusListener != null) {
                        // The flag from the last PALM_ID_CHANGE decides the status: true means a
                        // fresh login, false means only the profile changed.
                        statusListener.onSignIn(palmLogin ? PalmConstants.STATUS_LOGGED_IN
                                : PalmConstants.STATUS_PROFILE_CHANGE, userInfo);
                    }
                }
            } else {
                int status = result.getInt("status", PalmConstants.STATUS_CONNECT_FAIL);
                if (statusListener != null) {
                    statusListener.onSignOut(status);
                }
            }
        }
    };

    public AuthServiceConnection(
            Context appContext,
            Intent serviceIntent,
            Bundle extras,
            PalmID.IPalmStatusListener statusListener) {
        this.appContext = appContext;
        this.serviceIntent = serviceIntent;
        this.extras = extras;
        this.statusListener = statusListener;
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        PalmLog.logger.d("onServiceConnected");

        try {
            service = IPalmAuthService.PalmAuthServiceStub.asInterface(binder);
            // The outcome of refresh arrives through serviceCallback, not as a return value.
            service.refresh(this.extras, this.serviceCallback);
        } catch (Exception e) {
            PalmLog.logger.e(Log.getStackTraceString(e));
            // If asInterface succeeded but refresh threw, the service is unbound before the
            // failure is reported.
            if (service != null) {
                service = null;
                appContext.unbindService(this);
            }
            if (statusListener != null) {
                statusListener.onSignOut(PalmConstants.STATUS_CONNECT_FAIL);
            }
        }

    }

    public void onServiceDisconnected(ComponentName name) {
        // No unbind here; the listener is only told the connection failed.
        service = null;
        if (statusListener != null) {
            statusListener.onSignOut(PalmConstants.STATUS_CONNECT_FAIL);
        }
    }
}
