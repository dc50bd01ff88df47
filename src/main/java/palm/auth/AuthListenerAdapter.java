/*
 * Wraps the app's auth listener for results that come back through a palm app service connection.
 * On success with the full SDK it first stores the tokens locally and saves the user's names as
 * JSON in pendingExtras, which AuthCallback later merges into its result bundle. It then forwards
 * the result to task.authListener. A failure coded ERROR_HOST_REQ is not reported; it reroutes the
 * same request to in-app authorization instead.
 */
package palm.auth;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.PalmAccProvider;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.palmsdk.data.PalmAuthResult;

import org.json.JSONObject;

import palm.auth.util.PalmLog;

public class AuthListenerAdapter implements PalmID.IPalmAuthListener {
    public final AuthTask task;
    public final Bundle pendingExtras;
    /**
     * Request built by AuthTask.run whose callback is the AuthCallback sharing pendingExtras;
     * reused for the host-request fallback.
     */
    public final PalmAuthRequest request;

    public AuthListenerAdapter(AuthTask task, Bundle pendingExtras, PalmAuthRequest request) {
        this.task = task;
        this.pendingExtras = pendingExtras;
        this.request = request;
    }

    @Override
    public void onSuccess(PalmAuthResult palmAuthResult) {
        PalmLog.logger.d("onSuccess");
        if (task.palmId.isFullSdk) {
            // The main process writes tokens straight through XNManager. Other processes insert
            // them through PalmAccProvider's "/token" URI, with an authority built from the app
            // context.
            if (task.palmId.isMainProcess) {
                XNManager.getInstance().setToken(task.palmId.appContext,
                        palmAuthResult.getAccessToken(), palmAuthResult.getRefreshToken());
            } else {
                try {
                    ContentValues values = new ContentValues(2);
                    values.put("aToken", palmAuthResult.getAccessToken());
                    values.put("rToken", palmAuthResult.getRefreshToken());
                    // A failed insert is only logged; the listener still gets onSuccess below.
                    task.palmId.appContext.getContentResolver().insert(Uri.parse("content://"
                            + PalmAccProvider.buildAuthority(task.palmId.appContext) + "/token"), values);
                } catch (Exception e) {
                    PalmLog.logger.e(Log.getStackTraceString(e));
                }
            }
            // With org.json, putting a null value removes the key, so a null avatar URL or
            // nickname simply leaves that field out of the JSON.
            if (palmAuthResult.getNickName() != null || palmAuthResult.getUserName() != null) {
                try {
                    pendingExtras.putString("user_info", new JSONObject()
                            .put("nickName", palmAuthResult.getNickName())
                            .put("userName", palmAuthResult.getUserName())
                            .put("avatarUrl", palmAuthResult.getAvatarUrl())
                            .toString());
                } catch (Exception e) {
                    PalmLog.logger.e(Log.getStackTraceString(e));
                }
            }
        }
        // Runs on every success path, including when the SDK is not full and nothing was stored.
        if (task.authListener != null) {
            task.authListener.onSuccess(palmAuthResult);
        }
    }

    @Override
    public void onCancel() {
        PalmLog.logger.d("onCancel");
        if (task.authListener != null) {
            task.authListener.onCancel();
        }
    }

    @Override
    public void onFailure(int errorCode, String errorMessage) {
        PalmLog.logger.d("onFailure errorCode = " + errorCode);
        // For ERROR_HOST_REQ the listener is not told of the failure. With the full SDK, the main
        // process hands the original request to PalmAuthManager, and other processes bind the
        // app's own auth service. Without the full SDK, nothing further happens for this code.
        if (errorCode == PalmConstants.ERROR_HOST_REQ) {
            if (task.palmId.isFullSdk) {
                if (task.palmId.isMainProcess) {
                    PalmAuthManager.getInstance(task.palmId.appContext).handleAuthRequest(request);
                } else {
                    PalmIdImpl.bindAuthService(task.palmId, task.authListener);
                }
            }
        } else {
            if (task.authListener != null) {
                task.authListener.onFailure(errorCode, errorMessage);
            }
        }
    }
}
