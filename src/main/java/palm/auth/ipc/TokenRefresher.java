/*
 * Refreshes the session when a time or connectivity trigger asks, and only while the network is
 * available. A logged-in account gets its token refreshed directly. Otherwise, if authParam
 * enables tudc and that store is available, a background task logs in with the stored tudc token
 * and then clears the store. authParam must be set on the shared instance beforehand, or the tudc
 * path is skipped.
 */
package palm.auth.ipc;

import palm.auth.tudc.TudcStore;
import palm.auth.util.AsyncExecutor;
import palm.auth.util.PalmLog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.account.XNManager;

public class TokenRefresher {
    /**
     * Created lazily by getInstance; the first caller's context fixes appContext for the life of
     * the process.
     */
    public static TokenRefresher instance;
    public final Context appContext;
    /**
     * While this is null, a logged-out refresh does nothing.
     */
    public PalmAuthParam authParam;

    public TokenRefresher(Context context) {
        // The application context is kept so the singleton holds no Activity.
        this.appContext = context.getApplicationContext();
    }

    public static TokenRefresher getInstance(Context context) {
        if (instance == null) {
            synchronized (TokenRefresher.class) {
                if (instance == null) {
                    instance = new TokenRefresher(context);
                }
            }
        }
        return instance;
    }

    public void refreshIfNeed() {
        try {
            boolean isLogged = XNManager.getInstance().isLogged(appContext);
            PalmLog.logger.d("refreshIfNeed isLogged = " + isLogged);
            // The login state is read and logged before the network check, but nothing else
            // happens offline.
            if (!PalmLog.isNetworkAvailable(appContext)) {
                PalmLog.logger.d("network unavailable");
                return;
            }

            if (isLogged) {
                XNManager.getInstance().refreshToken(appContext, null, false);
            } else {
                // tudc模块可用时，才进行tudc登录
                if (authParam != null && authParam.hasTudc()) {
                    final TudcStore tudc = TudcStore.getInstance(authParam.getTudcSpName());
                    if (tudc.isAvailable(appContext)) {
                        AsyncExecutor.getInstance().executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                String token = tudc.token;
                                if (!TextUtils.isEmpty(token)) {
                                    // 进行tudc登录
                                    XNManager.getInstance().refreshToken(appContext, token, true);
                                }
                                // The tudc store is cleared whether or not the token was empty.
                                tudc.clear(appContext);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged at debug level and swallowed, so the next trigger simply tries
            // again. Exceptions inside the background task are not caught here.
            PalmLog.logger.d(Log.getStackTraceString(e));
        }
    }
}
