/*
 * Delivers the final authorization outcome that arrives over IPC to the app's listener and records
 * one analytics event for it. onResult first merges extras that AuthListenerAdapter may have put
 * into the shared pendingExtras bundle, then treats the result as a success only when the bundle
 * has a "token_info" key. Each path writes its outcome into the owning AuthTask's authBundle
 * before submitting "sdk_start_auth_callback", so the event carries the appid and version that
 * authorize put there.
 */
package palm.auth;

import palm.auth.ipc.IPalmAuthCallback;

import android.os.Bundle;
import android.os.RemoteException;

import com.transsion.athenacust.AthenaCust;
import com.transsion.palmsdk.data.PalmAuthResult;

/**
 * Binder stub handed to the auth service inside a PalmAuthRequest; the service calls it back, so
 * its methods run on a binder thread.
 */
public class AuthCallback extends IPalmAuthCallback.Stub {
    public final AuthTask task;
    public final Bundle pendingExtras;

    public AuthCallback(AuthTask task, Bundle pendingExtras) {
        this.task = task;
        this.pendingExtras = pendingExtras;
    }

    @Override
    public void onCancel() throws RemoteException {
        if (task.authListener != null) {
            task.authListener.onCancel();
        }
        // Cancel only records "result"; no error code is added.
        task.authBundle.putString("result", "cancel");
        new AthenaCust("sdk_start_auth_callback", 7710)
                .trackCommon(task.authBundle, null).submit();
    }

    @Override
    public void onResult(Bundle bundle) throws RemoteException {
        // pendingExtras is the same bundle AuthListenerAdapter fills with "user_info". It is
        // merged into the incoming bundle and then cleared, so a later onResult does not copy the
        // same user info again.
        if (pendingExtras.size() > 0) {
            bundle.putAll(pendingExtras);
            pendingExtras.clear();
        }
        // Only the key's presence is checked; the token value itself is not inspected here.
        if (bundle.containsKey("token_info")) {
            if (task.authListener != null) {
                task.authListener.onSuccess(new PalmAuthResult(bundle));
            }
            task.authBundle.putString("result", "success");
            new AthenaCust("sdk_start_auth_callback", 7710)
                    .trackCommon(task.authBundle, null).submit();
        } else {
            // A missing "error_code" reads as 0, and a missing message as null.
            int errCode = bundle.getInt("error_code", 0);
            String errMsg = bundle.getString("error_message");
            if (task.authListener != null) {
                task.authListener.onFailure(errCode, errMsg);
            }
            task.authBundle.putString("result", "failure");
            task.authBundle.putInt("errcode", errCode);
            new AthenaCust("sdk_start_auth_callback", 7710)
                    .trackCommon(task.authBundle, null).submit();
        }
    }
}
