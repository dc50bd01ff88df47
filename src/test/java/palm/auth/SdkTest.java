/*
 * Base class for the SDK tests. Before each test it resets the process-wide singletons, signs the
 * shared PalmInitialize account out and points HttpClient at a new LocalServer, which is stopped
 * afterwards. Tests build the SDK with create(param()), run its background and main-thread work
 * with drain, and change the host's state with setOnline and installAccountApp. Recorder turns
 * every listener call into one string, so a test can compare a whole call sequence with one
 * assertEquals.
 */
package palm.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import app.openapi.call.HttpClient;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthResult;
import com.transsion.xuanniao.account.api.PalmInitialize;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import palm.accountapp.AccountAppStub;
import palm.auth.ipc.TokenRefresher;
import palm.auth.prefs.PalmPrefs;
import palm.auth.util.AsyncExecutor;
import palm.server.LocalServer;

/**
 * Shared set-up: a fresh app per test, the local server as the account server, and the host's
 * part (network, installed services) done with Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTest {
    /**
     * Package name of the account app. installAccountApp registers its auth service under this
     * name and lists it in the server's config.
     */
    public static final String ACCOUNT_APP = "palm.accountapp";
    public Application app;
    public LocalServer server;
    /**
     * Binder returned when the SDK binds the account app's auth service; tests set userName on it
     * to choose the signed-in user, or null for none.
     */
    public final AccountAppStub accountApp = new AccountAppStub();
    public final Recorder recorder = new Recorder();

    @Before
    public void setUpHost() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // As on a device, unbinding does not report a disconnection.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // Singletons that keep an earlier test's app context
        PalmPrefs.instance = null;
        TokenRefresher.instance = null;
        PalmAuthManager.instance = null;
        // The static account outlives every test, and a test may have set the provider to null, so
        // it is registered again here.
        XNManager.getInstance().setAccountProvider(PalmInitialize.account);
        // Empty tokens sign the shared account out and also drop its profile.
        PalmInitialize.account.setToken(app, "", "");
        PalmInitialize.logoutError = 0;
        server = new LocalServer();
        HttpClient.getInstance().baseUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    public PalmAuthParam param() {
        // The process name equals the package name, so the created instance counts as the main
        // process.
        return new PalmAuthParam().setAppid("app-1").setAppProcess(app.getPackageName());
    }

    public PalmIdImpl create(PalmAuthParam param) throws Exception {
        // createInstance keeps one instance per app and hands this one back on later calls
        // whatever param they pass. drain lets its start-up work, such as the config fetch,
        // finish.
        PalmIdImpl palmId = (PalmIdImpl) PalmID.createInstance(app, param);
        drain();
        return palmId;
    }

    /** Runs the executor's queued work, then what it posted to the main thread. */
    public void drain() throws Exception {
        // Each pass blocks until an empty task submitted to the executor has run, then runs what
        // is pending on the main looper. The second pass catches executor work that those
        // main-thread callbacks queued.
        for (int i = 0; i < 2; i++) {
            AsyncExecutor.getInstance().executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline, for which the SDK reports 40103.
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** Installs the account app's auth service and lists it in the cloud config. */
    public void installAccountApp() {
        server.accountApps.add(ACCOUNT_APP);
        // A bind with ACTION_PALM_ID_AUTH and this package must resolve to this component, and the
        // shadow must then hand back accountApp as its binder.
        ComponentName component = new ComponentName(ACCOUNT_APP, ACCOUNT_APP + ".AuthService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component,
                new IntentFilter(PalmConstants.ACTION_PALM_ID_AUTH));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(PalmConstants.ACTION_PALM_ID_AUTH).setPackage(ACCOUNT_APP), component, accountApp);
    }

    /** Records every listener call as one line. */
    public static class Recorder implements PalmID.IPalmAuthListener, PalmID.IPalmApiListener,
            PalmID.IPalmStatusListener {
        public final List<String> calls = new ArrayList<>();
        /**
         * The last PalmAuthResult received, kept so tests can read profile fields such as the nick
         * name.
         */
        public PalmAuthResult result;

        @Override
        public void onSuccess(PalmAuthResult response) {
            result = response;
            // Each line starts with the kind of call, so tests can match whole sequences or
            // prefixes.
            calls.add("success " + response.getAccessToken());
        }

        @Override
        public void onSuccess(Object response) {
            calls.add("success " + response);
        }

        @Override
        public void onCancel() {
            calls.add("cancel");
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            calls.add("failure " + errorCode + " " + errorMessage);
        }

        @Override
        public void onSignIn(int from, String uuid) {
            calls.add("signIn " + from + " " + uuid);
        }

        @Override
        public void onSignOut(int from) {
            calls.add("signOut " + from);
        }
    }
}
