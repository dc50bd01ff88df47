/*
 * Reacts to two broadcast actions. A PALM_ID_CHANGE from another process stores the login flag in
 * the shared AuthServiceConnection and binds the auth service, whose callback then reports to the
 * status listener. A local change compares the stored linked id with the current account and turns
 * the result into local SILENT_LOGOUT and inner SIGN_OUT broadcasts, or an inner SIGN_IN
 * broadcast. A SILENT_LOGOUT delivers one result to the pending logout listener, and on success it
 * clears the linked prefs.
 */
package palm.auth.ipc;

import palm.auth.prefs.PalmPrefs;
import palm.auth.util.PalmLog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;

import org.json.JSONObject;

public class AccountStatusReceiver extends BroadcastReceiver {
    /**
     * Pending logout callback; it is fired at most once and then nulled, so a later SILENT_LOGOUT
     * without a new listener reports nothing.
     */
    public PalmID.IPalmApiListener<Boolean> logoutListener;

    /**
     * When this is null, a remote change (is_local false) falls through and does nothing, because
     * the isLocal branch is skipped too.
     */
    public AuthServiceConnection connection;

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        PalmLog.logger.d("onReceive action = " + action);
        if ("intent.action.PALM_ID_CHANGE".equals(action)) {
            // A missing is_local counts as a local change, and a missing is_login counts as not
            // logged in.
            boolean isLocal = intent.getBooleanExtra("is_local", true);
            boolean isPalmLogin = intent.getBooleanExtra("is_login", false);
            PalmLog.logger.d("palm id change isLocal = " + isLocal + " isPalmLogin = " + isPalmLogin);
            if (!isLocal && connection != null) {
                // Set before binding so that the connection's onResult can choose STATUS_LOGGED_IN
                // instead of STATUS_PROFILE_CHANGE.
                connection.palmLogin = isPalmLogin;
                // At most two bind attempts are made. A thrown exception is logged and treated
                // like a false return, so if both attempts fail there is no connection and no
                // listener call from here.
                for (int i = 0; i < 2; i++) {
                    boolean success = false;
                    try {
                        success = connection.appContext.bindService(connection.serviceIntent,
                                connection, Context.BIND_AUTO_CREATE);
                    } catch (Exception e) {
                        PalmLog.logger.e(Log.getStackTraceString(e));
                    }
                    if (success) {
                        break;
                    }
                }
                // Returning here keeps remote changes away from the local account checks below.
                return;
            }

            if (isLocal) {
                // palm id在本地有变化时
                if (XNManager.getInstance().isLogged(context)) {
                    // 如果处于登录状态
                    String linkedId = PalmPrefs.getInstance(context).store.loadString("linked_id");
                    String loggedId = null;
                    try {
                        String loggedInfo = XNManager.getInstance().getAccountInfo(context);
                        if (!TextUtils.isEmpty(loggedInfo)) {
                            JSONObject object = new JSONObject(loggedInfo);
                            // The account id is reduced to the decimal string of its
                            // String.hashCode(), so linked_id must be stored in the same form. If
                            // the JSON lacks xuanniaoId, getString throws, and loggedId stays
                            // null.
                            loggedId = String.valueOf(object.getString("xuanniaoId").hashCode());
                        }
                    } catch (Exception e) {
                        PalmLog.logger.e(Log.getStackTraceString(e));
                    }
                    PalmLog.logger.d("linkedId = " + linkedId + " loggedId = " + loggedId);
                    // Only a definite mismatch signs out. If either id is empty, for example
                    // nothing linked yet or unreadable account info, the user counts as unchanged.
                    if (!TextUtils.isEmpty(linkedId) && !TextUtils.isEmpty(loggedId)
                            && !TextUtils.equals(linkedId, loggedId)) {
                        // linkedId和loggedId不匹配
                        LocalBroadcastManager.getInstance(context).sendBroadcast(
                                new Intent("intent.action.SILENT_LOGOUT"));
                        LocalBroadcastManager.getInstance(context).sendBroadcast(
                                new Intent("intent.action.inner.SIGN_OUT"));
                    } else {
                        // A matching local change only announces sign-in when the broadcast says
                        // logged in; otherwise it sends nothing.
                        if (isPalmLogin) {
                            LocalBroadcastManager.getInstance(context).sendBroadcast(
                                    new Intent("intent.action.inner.SIGN_IN"));
                        }
                    }
                } else {
                    // 如果处于未登录状态
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent("intent.action.SILENT_LOGOUT"));
                    LocalBroadcastManager.getInstance(context).sendBroadcast(
                            new Intent("intent.action.inner.SIGN_OUT"));
                }
            }
        } else if ("intent.action.SILENT_LOGOUT".equals(action)) {
            // The mere presence of error_code selects the failure path; a missing message reaches
            // the listener as null.
            if (intent.hasExtra("error_code")) {
                // 回抛一次失败结果
                int code = intent.getIntExtra("error_code", -1);
                String message = intent.getStringExtra("error_message");
                if (logoutListener != null) {
                    logoutListener.onFailure(code, message);
                    logoutListener = null;
                }
            } else {
                // 回抛一次成功结果
                if (logoutListener != null) {
                    logoutListener.onSuccess(true);
                    logoutListener = null;
                }
                // 登出后，清空linkedId
                PalmPrefs.getInstance(context).store.saveString("linked_id", "");
                PalmPrefs.getInstance(context).store.saveString("linked_pkg", "");
            }
        }
    }
}
