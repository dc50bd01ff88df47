/*
 * Manages one bind to an account app's auth service for a single sign-in. Once the bind connects,
 * it calls authorize with the extras and its own callback stub. The stub's onCancel or onResult
 * then unbinds and reports to the listener. Before reporting, the linked account named in a result
 * is stored: in PalmPrefs in the main process, and through PalmAccProvider's /linked URI
 * elsewhere. The service field doubles as the bound flag; it is set on connect and cleared by
 * unbind or disconnect, so each of these acts only once.
 */
package palm.auth.ipc;

import palm.auth.prefs.PalmPrefs;
import palm.auth.util.PalmLog;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.PalmAccProvider;
import com.transsion.palmsdk.data.PalmAuthResult;

/**
 * Binds to an auth service, calls authorize once connected, and reports the result to
 * authListener. The linked account that a result names is recorded for the status checks.
 */
public class PalmServiceConnection implements ServiceConnection {
    public final Context context;
    public final Intent intent;
    public final Bundle extras;
    /**
     * May be null; results are then still recorded, but no one is told.
     */
    public final PalmID.IPalmAuthListener authListener;
    public final boolean isMainProcess;
    public IPalmAuthService service;
    /**
     * When the service is in another process, these methods run on a binder thread, so the
     * listener is called off the main thread.
     */
    public final IPalmAuthCallback.Stub serviceCallback = new IPalmAuthCallback.Stub() {

        @Override
        public void onCancel() throws RemoteException {
            unbind();
            if (authListener != null) {
                authListener.onCancel();
            }
        }

        @Override
        public void onResult(Bundle result) throws RemoteException {
            unbind();
            // The class loader lets the Bundle unparcel values whose classes belong to this SDK.
            result.setClassLoader(PalmServiceConnection.class.getClassLoader());
            // The linked account is saved even when the result is a cancel or an error.
            saveLinked(result.getString(PalmConstants.EXTRA_LINKED_ID), result.getString(PalmConstants.EXTRA_LINKED_BD));
            if (authListener == null) {
                return;
            }
            int errCode = result.getInt(PalmConstants.EXTRA_ERROR_CODE, 0);
            // Any token_info means success, even alongside an error code. Otherwise ERROR_CANCEL
            // means cancel, and every other code is a failure, including a missing code, which is
            // read as 0.
            if (result.containsKey(PalmConstants.EXTRA_TOKEN_INFO)) {
                authListener.onSuccess(new PalmAuthResult(result));
            } else if (errCode == PalmConstants.ERROR_CANCEL) {
                authListener.onCancel();
            } else {
                authListener.onFailure(errCode, result.getString(PalmConstants.EXTRA_ERROR_MESSAGE));
            }
        }
    };

    public PalmServiceConnection(Context context, Intent intent, Bundle extras,
            PalmID.IPalmAuthListener authListener, boolean isMainProcess) {
        this.context = context;
        this.intent = intent;
        this.extras = extras;
        this.authListener = authListener;
        this.isMainProcess = isMainProcess;
    }

    /**
     * The service is cleared before unbinding, so a second callback does not unbind twice.
     */
    private void unbind() {
        if (service != null) {
            service = null;
            context.unbindService(this);
        }
    }

    /**
     * The main process keeps the linked account in PalmPrefs; others hand it to PalmAccProvider.
     */
    private void saveLinked(String linkedId, String linkedBd) {
        // The package the intent was bound to names the account app; without it, or without an id,
        // nothing is stored.
        String linkedPkg = intent.getPackage();
        if (TextUtils.isEmpty(linkedId) || TextUtils.isEmpty(linkedPkg)) {
            return;
        }
        try {
            if (isMainProcess) {
                PalmPrefs.Store store = PalmPrefs.getInstance(context).store;
                store.saveString(PalmConstants.EXTRA_LINKED_PKG, linkedPkg);
                store.saveString(PalmConstants.EXTRA_LINKED_ID, linkedId);
                // A null linkedBd leaves any earlier stored value in place rather than erasing it.
                if (linkedBd != null) {
                    store.saveString(PalmConstants.EXTRA_LINKED_BD, linkedBd);
                }
            } else {
                // The provider's /linked insert reaches PalmPrefs' linked_id key, as
                // AccountStateTest checks.
                ContentValues values = new ContentValues(3);
                values.put("linkedPkg", linkedPkg);
                values.put("linkedId", linkedId);
                values.put("linkedBd", linkedBd);
                context.getContentResolver().insert(Uri.parse("content://"
                        + PalmAccProvider.buildAuthority(context) + "/linked"), values);
            }
        } catch (Exception e) {
            // A storage failure is only logged, so the listener is still told the result.
            PalmLog.logger.e(Log.getStackTraceString(e));
        }
    }

    public void onServiceConnected(ComponentName name, IBinder binder) {
        PalmLog.logger.d("onServiceConnected");
        try {
            // service is set before authorize, so a callback that arrives during that call finds
            // it and can unbind.
            service = IPalmAuthService.PalmAuthServiceStub.asInterface(binder);
            service.authorize(this.extras, this.serviceCallback);
        } catch (Exception e) {
            // Any failure here, such as the null binder the tests pass, is reported as
            // ERROR_REMOTE with the exception's message.
            PalmLog.logger.e(Log.getStackTraceString(e));
            unbind();
            if (authListener != null) {
                authListener.onFailure(PalmConstants.ERROR_REMOTE, e.getMessage());
            }
        }
    }

    /**
     * A connection lost before the result came reports a remote failure.
     */
    public void onServiceDisconnected(ComponentName name) {
        // Clearing service first means a later disconnect, or a result that follows, does not
        // report again or unbind.
        if (service != null) {
            service = null;
            if (authListener != null) {
                authListener.onFailure(PalmConstants.ERROR_REMOTE, "service disconnected");
            }
        }
    }
}
