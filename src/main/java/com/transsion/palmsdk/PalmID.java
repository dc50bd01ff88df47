/*
 * Entry point for the identity SDK. Callers create one PalmIdImpl per application through
 * createInstance and later fetch it with instance, which falls back to an UninitializedPalmId when
 * none was created. The registry is a static map keyed by application context and guarded by the
 * class lock. Subclasses supply the login, logout, token and open-API operations, while
 * parseIntent turns an authorization result intent into listener calls.
 */
package com.transsion.palmsdk;

import palm.auth.PalmIdImpl;
import palm.auth.UninitializedPalmId;
import palm.auth.util.PalmLog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.transsion.palmsdk.data.PalmAuthResult;

import java.util.HashMap;
import java.util.Map;

/**
 * This class describes an identity.
 */
public abstract class PalmID {

    /**
     * Keys are application contexts, so every Activity or Service of one app resolves to the same
     * entry.
     */
    private static final HashMap<Context, PalmID> sInstanceMap
            = new HashMap<>(4);

    private static Context sAppContext;

    public static final int SERVER_DEV = 1;

    public static final int SERVER_TEST = 2;

    public static final int SERVER_PRE = 3;

    public static final int SERVER_ONLINE = 4;

    public static Context getContext() {
        return sAppContext;
    }

    public static PalmID createInstance(Context context, PalmAuthParam param) {
        if (context == null || param == null) {
            throw new IllegalArgumentException("invalid arguments");
        }
        // Set once, outside the lock, by the first valid createInstance call; later calls never
        // replace it.
        if (sAppContext == null) {
            sAppContext = context.getApplicationContext();
        }
        PalmID instance;
        synchronized (PalmID.class) {
            Context appContext = context.getApplicationContext();
            // Only the first call per application builds an instance. Later calls get that same
            // instance back, and their param is ignored.
            if (!sInstanceMap.containsKey(appContext)) {
                sInstanceMap.put(appContext, new PalmIdImpl(context, param));
            }
            instance = sInstanceMap.get(appContext);
        }
        return instance;
    }

    public static PalmID instance(Context context) {
        if (context == null) {
            // A new UninitializedPalmId is made on each miss and never stored, so a later
            // createInstance still takes effect.
            return new UninitializedPalmId();
        }
        PalmID instance;
        synchronized (PalmID.class) {
            Context appContext = context.getApplicationContext();
            instance = sInstanceMap.get(appContext);
            if (instance == null) {
                instance = new UninitializedPalmId();
            }
        }
        return instance;
    }

    public PalmAuthParam getAuthParam() {
        // Only PalmIdImpl holds the parameters, so UninitializedPalmId and any other subclass get
        // null.
        if (this instanceof PalmIdImpl) {
            return ((PalmIdImpl) this).authParam;
        }
        return null;
    }

    public void parseIntent(Intent data, IPalmAuthListener listener) {
        if (data == null || listener == null) {
            PalmLog.logger.e("invalid arguments");
            return;
        }
        // Missing extras become an empty bundle. That ends in onFailure(0, null), because the
        // error code defaults to 0 and there is no message.
        Bundle bundle = data.getExtras() != null ? data.getExtras() : new Bundle();
        if (bundle.containsKey(PalmConstants.EXTRA_TOKEN_INFO)) {
            listener.onSuccess(new PalmAuthResult(bundle));
        } else {
            int errCode = bundle.getInt(PalmConstants.EXTRA_ERROR_CODE, 0);
            String errMsg = bundle
                    .getString(PalmConstants.EXTRA_ERROR_MESSAGE);
            // For example, an error_code of 30000 matches ERROR_CANCEL and leads to onCancel;
            // 40103, or any other value, goes to onFailure with its message.
            if (errCode == PalmConstants.ERROR_CANCEL) {
                listener.onCancel();
            } else {
                listener.onFailure(errCode, errMsg);
            }
        }
    }

    public abstract void authorize(Context context,
            IPalmAuthListener listener);

    public abstract void listenPalmAppStatus(IPalmStatusListener listener);

    public abstract void callOpenApi(String openApi,
            String accessToken, Map<String, Object> params,
            IPalmApiListener<String> listener);

    public abstract boolean isLoggedIn();

    public abstract void logout(IPalmApiListener<Boolean> listener);

    public abstract void logout(boolean isForce,
            IPalmApiListener<Boolean> listener);

    public abstract void openUserProfile(Activity activity,
            String targetUrl);

    public abstract void openPalmCenter(Activity activity, String targetUrl);

    public abstract void openBindingPhone(Activity activity, String targetUrl);

    public abstract String getToken();

    public abstract String getProfile();

    public interface IPalmAuthListener {

        void onSuccess(PalmAuthResult response);

        void onCancel();

        void onFailure(int errorCode, String errorMessage);
    }

    public interface IPalmApiListener<T> {

        void onSuccess(T response);

        void onFailure(int errorCode, String errorMessage);
    }

    public interface IPalmStatusListener {

        void onSignIn(int status, String userInfo);

        void onSignOut(int status);
    }
}
