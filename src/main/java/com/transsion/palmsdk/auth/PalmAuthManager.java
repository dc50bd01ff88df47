/*
 * Starts the full SDK's sign-in activity with a PalmAuthRequest as an extra, from a process-wide
 * singleton that holds the application context. The activity class is resolved by name at run
 * time. When it cannot be found or started, the error is only logged and the request's callback is
 * never called.
 */
package com.transsion.palmsdk.auth;

import palm.auth.util.PalmLog;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.data.PalmAuthRequest;

/**
 * Hands a sign-in request to the full SDK's sign-in screen, which answers the request's callback.
 */
public class PalmAuthManager {
    public static PalmAuthManager instance;
    public final Context appContext;

    public PalmAuthManager(Context context) {
        // Keeping the application context stops the static instance from holding an activity
        // alive.
        this.appContext = context.getApplicationContext();
    }

    public static PalmAuthManager getInstance(Context context) {
        if (instance == null) {
            synchronized (PalmAuthManager.class) {
                if (instance == null) {
                    instance = new PalmAuthManager(context);
                }
            }
        }
        return instance;
    }

    public void handleAuthRequest(PalmAuthRequest request) {
        try {
            // Loaded by name, as the other screens of the optional full SDK are.
            Class<?> cls = Class.forName("com.transsion.xuanniao.account.login.view.LoginActivity");
            // FLAG_ACTIVITY_NEW_TASK is needed because the start comes from an application context
            // rather than an activity.
            appContext.startActivity(new Intent(appContext, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(PalmConstants.EXTRA_AUTH_REQUEST, request));
        } catch (Exception e) {
            PalmLog.logger.e(Log.getStackTraceString(e));
        }
    }
}
