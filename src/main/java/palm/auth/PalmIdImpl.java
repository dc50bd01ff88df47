/*
 * Implements PalmID. The constructor's call to initSdk decides two flags that steer every later
 * method: isMainProcess, from comparing the configured process name with the current one, and
 * isFullSdk, from whether the account SDK classes can be loaded. authorize checks the network and
 * the login state, then schedules an AuthTask. listenPalmAppStatus binds the palm app's status
 * service. logout goes through XNManager and completes later through
 * statusReceiver.logoutListener. Token, profile and login state come from XNManager in the main
 * process, or from PalmAccProvider content URIs in other processes. Most public entry points
 * submit an AthenaCust event tagged with appid and version.
 */
package palm.auth;

import app.openapi.call.ApiCallback;
import app.openapi.call.HttpClient;
import app.openapi.call.OpenApiCallTask;
import palm.auth.ipc.AccountStatusReceiver;
import palm.auth.ipc.AuthServiceConnection;
import palm.auth.ipc.PalmServiceConnection;
import palm.auth.ipc.RefreshReceiver;
import palm.auth.ipc.TokenRefresher;
import palm.auth.prefs.PalmPrefs;
import palm.auth.util.AsyncExecutor;
import palm.auth.util.PalmLog;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.transsion.athenacust.AthenaCust;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.gslb.GslbSdk;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.PalmAccProvider;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.data.PalmAuthResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PalmIdImpl extends PalmID {

    /**
     * The application context is kept so later work, such as starting activities and registering
     * receivers, does not depend on the caller's context.
     */
    public final Context appContext;
    public final PalmAuthParam authParam;
    /**
     * Created in initSdk in every process but registered only in the main one; listenPalmAppStatus
     * stores its connection here and logout stores its pending listener here.
     */
    public AccountStatusReceiver statusReceiver;
    /**
     * Both are false until initSdk sets them during construction; nothing in this class changes
     * them afterwards.
     */
    public boolean isFullSdk = false, isMainProcess = false;

    public PalmIdImpl(Context context, PalmAuthParam param) {
        this.appContext = context.getApplicationContext();
        this.authParam = param;
        // setupApp receives the caller's original context and runs before initSdk, which reads
        // appid, process name and server mode from authParam.
        this.authParam.setupApp(context);
        initSdk(appContext);
    }

    @Override
    public void authorize(Context context,
                          IPalmAuthListener authListener) {
        // The same bundle becomes AuthTask's authBundle, so callback events for this attempt carry
        // the same appid and version.
        Bundle extras = new Bundle();
        extras.putString("appid", authParam.getAppid());
        extras.putString("version", "1.1.0.02");
        new AthenaCust("sdk_start_auth", 7710).trackCommon(extras, null).submit();
        String authActivity = authParam.getIntentActivity();
        // When an intent activity is configured, the caller's listener is replaced entirely:
        // results are delivered as extras to that activity rather than to the listener passed in.
        if (!TextUtils.isEmpty(authActivity)) {
            authListener = new IPalmAuthListener() {
                @Override
                public void onSuccess(PalmAuthResult palmAuthResult) {
                    // Both strings default to empty. If JSON building throws, the activity still
                    // receives "token_info" and "user_info", possibly empty.
                    String tokenInfo = "", userInfo = "";
                    try {
                        tokenInfo = new JSONObject()
                                .put("access_token", palmAuthResult.getAccessToken())
                                .put("refresh_token", palmAuthResult.getRefreshToken())
                                .put("open_id", palmAuthResult.getOpenid())
                                .toString();
                        if (palmAuthResult.getNickName() != null || palmAuthResult.getUserName() != null) {
                            userInfo = new JSONObject()
                                    .put("nickName", palmAuthResult.getNickName())
                                    .put("userName", palmAuthResult.getUserName())
                                    .put("avatarUrl", palmAuthResult.getAvatarUrl())
                                    .toString();
                        }
                    } catch (Exception e) {
                        PalmLog.logger.e(Log.getStackTraceString(e));
                    }
                    Bundle data = new Bundle();
                    data.putString("token_info", tokenInfo);
                    data.putString("user_info", userInfo);
                    sendResult(data);
                }

                @Override
                public void onCancel() {
                    PalmLog.logger.d("onCancel");
                }

                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    Bundle data = new Bundle();
                    data.putInt("error_code", errorCode);
                    data.putString("error_message", errorMessage);
                    sendResult(data);
                }

                private void sendResult(Bundle data) {
                    try {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                        // the application context, not from an Activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .setClassName(appContext, authActivity)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtras(data);
                        appContext.startActivity(intent);
                    } catch (Exception e) {
                        PalmLog.logger.e(Log.getStackTraceString(e));
                    }
                }
            };
        }
        // The network check comes before the login check, so even a logged-in user who is offline
        // gets ERROR_NETWORK.
        if (!PalmLog.isNetworkAvailable(appContext)) {
            if (authListener != null) {
                authListener.onFailure(PalmConstants.ERROR_NETWORK, "network unavailable");
            }
            extras.putString("result", "failure");
            extras.putInt("errcode", PalmConstants.ERROR_NETWORK);
            new AthenaCust("sdk_start_auth_callback", 7710).trackCommon(extras, null).submit();
            return;
        }
        // An existing login is answered from the stored token and profile without running
        // AuthTask. No callback event is submitted on this path.
        if (isLoggedIn()) {
            if (authListener != null) {
                authListener.onSuccess(new PalmAuthResult(getToken(), getProfile()));
            }
            PalmLog.logger.d("palm id is already logged in");
        } else {
            // The key is applied only in the main process, before the task is queued.
            if (isMainProcess) {
                XNManager.getInstance().applyKey(appContext, authParam.getAppid(), authParam.getServerMode());
            }
            AsyncExecutor.getInstance().executor.execute(new AuthTask(this, authListener, extras));
        }
    }

    @Override
    public void listenPalmAppStatus(IPalmStatusListener statusListener) {
        // Only the main process may listen; other processes return before any event is sent.
        if (!isMainProcess) {
            PalmLog.logger.d("only allow main process to listen PalmID status");
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("appid", authParam.getAppid());
        extras.putString("version", "1.1.0.02");
        new AthenaCust("sdk_listen", 7710).trackCommon(extras, null).submit();
        Intent intent = null;
        if (!authParam.ignorePalmApp()) {
            intent = PalmLog.resolvePalmIntent(appContext, true);
        }
        PalmLog.logger.d("palm id intent = " + intent);
        // Without a resolved palm app intent, the method returns and statusListener is never
        // called.
        if (intent == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // Unlike authorization, the live authParam is sent here, not a copy.
        bundle.putParcelable("auth_param", authParam);
        // intent is reassigned above, so a final alias is needed for the anonymous listener to
        // capture it.
        final Intent palmIntent = intent;
        IPalmStatusListener listener = new IPalmStatusListener() {
            @Override
            public void onSignIn(int status, String userInfo) {
                PalmLog.logger.d("onSignIn status = " + status + ",userInfo = " + userInfo);
                if (statusListener != null) {
                    statusListener.onSignIn(status, userInfo);
                }
                extras.putString("result", "in");
                new AthenaCust("sdk_listen_callback", 7710).trackCommon(extras, null).submit();
            }

            @Override
            public void onSignOut(int status) {
                PalmLog.logger.d("onSignOut status = " + status);
                // On a not-logged-in or user-changed status, local tokens are cleared only if a
                // local login exists and the stored "linked_pkg" equals the palm app's package.
                if (status == PalmConstants.STATUS_NOT_LOGIN || status == PalmConstants.STATUS_USER_CHANGE) {
                    String pkg = PalmPrefs.getInstance(appContext).store.loadString("linked_pkg");
                    boolean isLogged = XNManager.getInstance().isLogged(appContext);
                    PalmLog.logger.d("isLogged " + isLogged + " linkedPkg = " + pkg);
                    if (isLogged && TextUtils.equals(pkg, palmIntent.getPackage())) {
                        XNManager.getInstance().setToken(appContext, "", "");
                    }
                }
                if (statusListener != null) {
                    statusListener.onSignOut(status);
                }
                extras.putString("result", "out");
                extras.putInt("status", status);
                new AthenaCust("sdk_listen_callback", 7710).trackCommon(extras, null).submit();
            }
        };
        AuthServiceConnection connection = new AuthServiceConnection(appContext, palmIntent, bundle, listener);
        // The flag is set on the connection before binding starts.
        connection.palmLogin = true;
        // Unlike AuthTask, both attempts reuse one connection object. A throw counts as a failed
        // attempt.
        for (int i = 0; i < 2; i++) {
            boolean bound;
            try {
                bound = connection.appContext.bindService(connection.serviceIntent, connection, Context.BIND_AUTO_CREATE);
            } catch (Exception e) {
                PalmLog.logger.e(Log.getStackTraceString(e));
                bound = false;
            }
            if (bound) {
                // A successful bind hands the connection to statusReceiver and returns.
                statusReceiver.connection = connection;
                return;
            }
        }
        // This goes through the wrapper, so statusListener hears STATUS_CONNECT_FAIL when both
        // binds fail.
        listener.onSignOut(PalmConstants.STATUS_CONNECT_FAIL);
        extras.putString("result", "out");
        extras.putInt("status", PalmConstants.STATUS_CONNECT_FAIL);
        new AthenaCust("sdk_listen_callback", 7710).trackCommon(extras, null).submit();
    }

    @Override
    public void logout(IPalmApiListener<Boolean> apiListener) {
        Bundle extras = new Bundle();
        extras.putString("appid", authParam.getAppid());
        extras.putString("version", "1.1.0.02");
        new AthenaCust("sdk_logout", 7710).trackCommon(extras, null).submit();
        // Checks run in a fixed order: process first, then network, then login state.
        if (!isMainProcess) {
            if (apiListener != null) {
                apiListener.onFailure(PalmConstants.ERROR_PROCESS, "not main process");
            }
        } else if (!PalmLog.isNetworkAvailable(appContext)) {
            if (apiListener != null) {
                apiListener.onFailure(PalmConstants.ERROR_NETWORK, "network unavailable");
            }
        } else {
            // Only a full-SDK session that is logged in reaches XNManager; the result then arrives
            // later through statusReceiver. Any other case succeeds at once, since there is no
            // local session to end.
            if (isFullSdk && XNManager.getInstance().isLogged(appContext)) {
                if (apiListener != null) {
                    // A null listener leaves any listener stored by an earlier logout in place.
                    statusReceiver.logoutListener = apiListener;
                }
                XNManager.getInstance().silentLogout(appContext, false);
            } else {
                if (apiListener != null) {
                    apiListener.onSuccess(true);
                }
            }
        }
    }

    /**
     * Same flow as logout(listener), except that isForce skips the network check and is passed on
     * to silentLogout.
     */
    @Override
    public void logout(boolean isForce, IPalmApiListener<Boolean> apiListener) {
        Bundle extras = new Bundle();
        extras.putString("appid", authParam.getAppid());
        extras.putString("version", "1.1.0.02");
        new AthenaCust("sdk_logout", 7710).trackCommon(extras, null).submit();
        if (!isMainProcess) {
            if (apiListener != null) {
                apiListener.onFailure(PalmConstants.ERROR_PROCESS, "not main process");
            }
            return;
        }
        if (!isForce && !PalmLog.isNetworkAvailable(appContext)) {
            if (apiListener != null) {
                apiListener.onFailure(PalmConstants.ERROR_NETWORK, "network unavailable");
            }
            return;
        }
        if (isFullSdk && XNManager.getInstance().isLogged(appContext)) {
            if (apiListener != null) {
                statusReceiver.logoutListener = apiListener;
            }
            XNManager.getInstance().silentLogout(appContext, isForce);
        } else {
            if (apiListener != null) {
                apiListener.onSuccess(true);
            }
        }
    }

    @Override
    public void callOpenApi(String openApi, String accessToken,
                            Map<String, Object> params,
                            IPalmApiListener<String> apiListener) {
        Bundle extras = new Bundle();
        extras.putString("appid", authParam.getAppid());
        extras.putString("version", "1.1.0.02");
        extras.putString("param", openApi);
        new AthenaCust("sdk_openapi", 7710).trackCommon(extras, null).submit();
        // Arguments are checked before the network; params is passed on without any check.
        if (TextUtils.isEmpty(openApi) || TextUtils.isEmpty(accessToken)) {
            if (apiListener != null) {
                apiListener.onFailure(PalmConstants.ERROR_ARGUMENT, "invalid arguments");
            }
            extras.putString("result", "failure");
            extras.putInt("errcode", PalmConstants.ERROR_ARGUMENT);
            new AthenaCust("sdk_openapi_callback", 7710).trackCommon(extras, null).submit();
        } else if (!PalmLog.isNetworkAvailable(appContext)) {
            if (apiListener != null) {
                apiListener.onFailure(PalmConstants.ERROR_NETWORK, "network unavailable");
            }
            extras.putString("result", "failure");
            extras.putInt("errcode", PalmConstants.ERROR_NETWORK);
            new AthenaCust("sdk_openapi_callback", 7710).trackCommon(extras, null).submit();
        } else {
            HashMap<String, String> header = new HashMap<>();
            // The access token is sent as a bearer token and the appid as the client id.
            header.put("Authorization", "Bearer " + accessToken);
            header.put("Client-ID", authParam.getAppid());
            HttpClient httpClient = HttpClient.getInstance();
            // extras is handed over, so the callback's event reuses this call's appid, version and
            // api name.
            ApiCallback<String> apiCallback = new OpenApiCallback(apiListener, extras);
            AsyncExecutor.getInstance().executor
                    .execute(new OpenApiCallTask(httpClient, params, openApi, header, apiCallback));
        }
    }

    /**
     * Relays request failures to the app's listener and records a "sdk_openapi_callback" failure
     * event; a null listener only skips the relay.
     */
    public static class OpenApiCallback implements ApiCallback<String> {
        public final IPalmApiListener<String> listener;
        public final Bundle trackBundle;

        public OpenApiCallback(IPalmApiListener<String> listener, Bundle trackBundle) {
            this.listener = listener;
            this.trackBundle = trackBundle;
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            if (listener != null) {
                listener.onFailure(errorCode, errorMessage);
            }
            // trackBundle is shared with this callback and is changed from the executor thread.
            trackBundle.putString("result", "failure");
            trackBundle.putInt("errcode", errorCode);
            new AthenaCust("sdk_openapi_callback", 7710).trackCommon(trackBundle, null).submit();
        }
    }

    /**
     * The main process asks XNManager directly. Other processes read column 0 of the first row
     * from PalmAccProvider's "/token" URI. The result is null on an empty cursor or any exception,
     * and the cursor is closed in every case.
     */
    @Override
    public String getToken() {
        String result = null;
        Cursor cursor = null;
        try {
            if (isMainProcess) {
                result = XNManager.getInstance().getToken();
            } else {
                cursor = appContext.getContentResolver().query(Uri.parse("content://"
                        + PalmAccProvider.buildAuthority(appContext) + "/token"), null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            PalmLog.logger.e(Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same pattern as getToken, using XNManager's account info or the "/profile" URI.
     */
    @Override
    public String getProfile() {
        String result = null;
        Cursor cursor = null;
        try {
            if (isMainProcess) {
                result = XNManager.getInstance().getAccountInfo(appContext);
            } else {
                cursor = appContext.getContentResolver().query(Uri.parse("content://"
                        + PalmAccProvider.buildAuthority(appContext) + "/profile"), null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            PalmLog.logger.e(Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Outside the main process, the login state is true only when the first row's column 0 equals
     * 1. Any other value, no row, or an exception gives false.
     */
    @Override
    public boolean isLoggedIn() {
        boolean result = false;
        Cursor cursor = null;
        try {
            if (isMainProcess) {
                result = XNManager.getInstance().isLogged(appContext);
            } else {
                cursor = appContext.getContentResolver().query(Uri.parse("content://"
                        + PalmAccProvider.buildAuthority(appContext) + "/status"), null, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    result = cursor.getInt(0) == 1;
                }
            }
        } catch (Exception e) {
            PalmLog.logger.e(Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    @Override
    public void openPalmCenter(Activity activity, String targetUrl) {
        Bundle extras = new Bundle();
        extras.putString("appid", authParam.getAppid());
        extras.putString("version", "1.1.0.02");
        new AthenaCust("sdk_open_palm_center", 7710).trackCommon(extras, null).submit();

        // Without the full SDK a non-empty targetUrl is required. A null activity always returns
        // after the event is submitted.
        if (activity == null || (!isFullSdk && TextUtils.isEmpty(targetUrl))) {
            Log.e("PalmSDK", "invalid arguments");
            return;
        }
        try {
            // The login state is only logged; the activity is opened whether or not the user is
            // signed in.
            PalmLog.logger.d("isLogged = " + isLoggedIn());
            if (isFullSdk) {
                // If the account SDK class is missing, Class.forName throws, and the exception is
                // caught and logged below.
                Class<?> cls = Class.forName("com.transsion.xuanniao.account.center.view.UserCenterActivity");
                // The intent is built on the application context but started from the caller's
                // activity, so no new-task flag is needed.
                Intent intent = new Intent(appContext, cls);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("PalmSDK", Log.getStackTraceString(e));
        }
    }

    @Override
    public void openUserProfile(Activity activity, String targetUrl) {
        Bundle extras = new Bundle();
        extras.putString("appid", authParam.getAppid());
        extras.putString("version", "1.1.0.02");
        new AthenaCust("sdk_open_user_profile", 7710).trackCommon(extras, null).submit();

        // Same rule as openPalmCenter: a null activity, or an empty targetUrl without the full
        // SDK, returns after the event.
        if (activity == null || (!isFullSdk && TextUtils.isEmpty(targetUrl))) {
            Log.e("PalmSDK", "invalid arguments");
            return;
        }
        try {
            PalmLog.logger.d("isLogged = " + isLoggedIn());
            if (isFullSdk) {
                // Opens the profile screen only with the full SDK; a missing class is logged.
                Class<?> cls = Class.forName("com.transsion.xuanniao.account.center.view.PersonInfoActivity");
                Intent intent = new Intent(appContext, cls);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("PalmSDK", Log.getStackTraceString(e));
        }
    }

    @Override
    public void openBindingPhone(Activity activity, String targetUrl) {
        Bundle extras = new Bundle();
        extras.putString("appid", authParam.getAppid());
        extras.putString("version", "1.1.0.02");
        new AthenaCust("sdk_open_bind_phone", 7710).trackCommon(extras, null).submit();

        // Uses the same argument rule as the other open methods.
        if (activity == null || (!isFullSdk && TextUtils.isEmpty(targetUrl))) {
            Log.e("PalmSDK", "invalid arguments");
            return;
        }
        try {
            PalmLog.logger.d("isLogged = " + isLoggedIn());
            if (isFullSdk) {
                // Opens the phone-binding screen only with the full SDK; a missing class is
                // logged.
                Class<?> cls = Class.forName("com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity");
                Intent intent = new Intent(appContext, cls);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("PalmSDK", Log.getStackTraceString(e));
        }
    }

    /**
     * Called once from the constructor. It starts analytics and GSLB, sets isMainProcess and
     * isFullSdk, schedules the cloud config refresh and the token refresh, and registers receivers
     * in the main process.
     */
    public final void initSdk(Context context) {
        AthenaAnalytics.init(context, "", 7710, false);
        Bundle extras = new Bundle();
        extras.putString("appid", authParam.getAppid());
        extras.putString("version", "1.1.0.02");
        new AthenaCust("sdk_init", 7710).trackCommon(extras, null).submit();
        GslbSdk.init(context, new String[]{"account.vendor.example", "auth-account.vendor.example",
                "api-cloud.vendor.example"}, null);
        // An empty configured process name means every process counts as the main one.
        String process = authParam.getAppProcess();
        if (TextUtils.isEmpty(process)) {
            isMainProcess = true;
        } else {
            String processName = null;
            try {
                // From API 28, Application.getProcessName gives the name directly. Earlier
                // versions scan the running processes for this pid.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    processName = Application.getProcessName();
                } else {
                    int pid = android.os.Process.myPid();
                    List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) appContext
                            .getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                    if (processes != null) {
                        for (ActivityManager.RunningAppProcessInfo info : processes) {
                            if (info.pid == pid) {
                                processName = info.processName;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If the lookup fails, the package name stands in, which is the default main process
            // name. For example, a configured value equal to the package name then still matches.
            if (TextUtils.isEmpty(processName)) {
                processName = appContext.getPackageName();
            }
            // The comparison is exact, so the main flag is set only when the names match character
            // for character.
            isMainProcess = TextUtils.equals(process, processName);
        }
        // The main process needs both classes to count as the full SDK; other processes need only
        // LoginActivity. If either lookup throws, isFullSdk stays false.
        try {
            if (isMainProcess) {
                Class.forName("com.transsion.xuanniao.account.api.PalmInitialize");
            }
            Class.forName("com.transsion.xuanniao.account.login.view.LoginActivity");
            isFullSdk = true;
        } catch (Exception e) {
            // Ignore exception and continue execute
        }
        if (isMainProcess) {
            AsyncExecutor.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Context deviceContext = appContext;
                        // Before the user unlocks the device, credential-encrypted storage cannot
                        // be read, so device-protected storage is used instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            UserManager um = (UserManager) deviceContext.getSystemService(Context.USER_SERVICE);
                            if (!um.isUserUnlocked()) {
                                deviceContext = deviceContext.createDeviceProtectedStorageContext();
                            }
                        }
                        SharedPreferences prefs = deviceContext.getSharedPreferences("palm_config", Context.MODE_PRIVATE);
                        String configJson = prefs.getString("palm_app_array", null);
                        long lastFetchTime = prefs.getLong("palm_update_time", 0);
                        // Refetches when no config is cached or the last fetch is more than a
                        // day away. abs also triggers a refetch if the clock moved backwards.
                        if (configJson == null
                                || (Math.abs(System.currentTimeMillis() - lastFetchTime) > PalmConstants.ONE_DAY)) {
                            if (PalmLog.isNetworkAvailable(appContext)) {
                                Map<String, Object> params = PalmLog.buildCommonParams(appContext);
                                HashMap<String, String> header = new HashMap<>();
                                header.put("Client-ID", "palmid");
                                HttpClient httpClient = HttpClient.getInstance();
                                String response = null;
                                try {
                                    response = httpClient.get(httpClient.getBaseUrl() + "/app/cloud/config", header, params);
                                } catch (Exception e) {
                                    PalmLog.logger.e(Log.getStackTraceString(e));
                                }
                                if (response != null) {
                                    try {
                                        JSONObject responseObj = new JSONObject(response);
                                        // The whole response is saved under "cloudClientConfigs".
                                        // "palm_update_time" moves only when an entry of
                                        // TYPE_PALM_ID is found; without one, the next init
                                        // fetches again.
                                        JSONArray jsonArray = responseObj.getJSONArray("cloudClientConfigs");
                                        SharedPreferences.Editor editor = prefs.edit()
                                                .putString("cloudClientConfigs", response);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject obj = jsonArray.getJSONObject(i);
                                            if (obj.getInt("type") == PalmConstants.TYPE_PALM_ID) {
                                                editor.putString("palm_app_array", obj.getJSONObject("configMap").toString())
                                                        .putLong("palm_update_time", System.currentTimeMillis());
                                                break;
                                            }
                                        }
                                        editor.apply();
                                    } catch (Exception e) {
                                        PalmLog.logger.e(Log.getStackTraceString(e));
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Config refresh failures are ignored
                    }
                    // Runs even when the config refresh failed or was skipped.
                    if (isFullSdk) {
                        XNManager.getInstance().applyKey(appContext, authParam.getAppid(), authParam.getServerMode());
                        TokenRefresher refresher = TokenRefresher.getInstance(appContext);
                        refresher.authParam = PalmIdImpl.this.authParam;
                        refresher.refreshIfNeed();
                    } else {
                        // The light SDK only records the server mode in the shared static field.
                        PalmConstants.SERVER_MODE = authParam.getServerMode();
                    }
                }
            });
        }
        // Created in every process so that its fields always exist, but registered only in the
        // main process.
        statusReceiver = new AccountStatusReceiver();
        if (isMainProcess) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("intent.action.PALM_ID_CHANGE");
            // The system registration happens before SILENT_LOGOUT is added, so that action is
            // heard only through LocalBroadcastManager, which receives both actions.
            if (!authParam.ignorePalmApp()) {
                appContext.registerReceiver(statusReceiver, filter);
            }
            filter.addAction("intent.action.SILENT_LOGOUT");
            LocalBroadcastManager.getInstance(appContext).registerReceiver(statusReceiver, filter);
            IntentFilter intentFilter = new IntentFilter();
            // The refresh receiver listens for time ticks and connectivity changes and is
            // registered even when the palm app is ignored.
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.registerReceiver(new RefreshReceiver(), intentFilter);
        }
        PalmLog.logger.d("initSDK isFullSDK = " + isFullSdk + ", version = " + "1.1.0.02");
    }

    /**
     * Binds this app's own auth service, in its own package, as the in-app path for authorization.
     * Each attempt uses a new connection, and the full SDK sends a copy of authParam.
     */
    public static void bindAuthService(PalmIdImpl palmId, IPalmAuthListener authListener) {
        Bundle authBundle = new Bundle();
        if (palmId.isFullSdk) {
            authBundle.putParcelable("auth_param", palmId.authParam.copy());
        } else {
            authBundle.putParcelable("auth_param", palmId.authParam);
        }
        Intent intent = new Intent("intent.action.PALM_ACCOUNT_AUTH");
        intent.setPackage(palmId.appContext.getPackageName());
        // Two bind attempts. If both fail, authListener gets a remote failure.
        for (int i = 0; i < 2; i++) {
            PalmServiceConnection connection = new PalmServiceConnection(
                    palmId.appContext, intent, authBundle, authListener, palmId.isMainProcess);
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
        if (authListener != null) {
            authListener.onFailure(PalmConstants.ERROR_REMOTE, "bind auth service failed");
        }
    }
}
