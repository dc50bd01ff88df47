/*
 * Holds the string keys, intent actions, server selectors, time spans and numeric codes that the
 * SDK's classes pass to each other through intents, preferences and callbacks. Everything here is
 * a compile-time constant except SERVER_MODE, which is a mutable static that other code can
 * reassign at run time.
 */
package com.transsion.palmsdk;

public class PalmConstants {

    public static final String TAG = "PalmSDK";

    // common config
    public static final String ACTION_SILENT_LOGOUT = "intent.action.SILENT_LOGOUT";

    public static final String ACTION_PALM_ACCOUNT_AUTH = "intent.action.PALM_ACCOUNT_AUTH";

    public static final String ACTION_PALM_ID_AUTH = "intent.action.PALM_ID_AUTH";

    public static final String ACTION_PALM_ID_PREV = "intent.action.PALM_ID_PREV";

    public static final String ACTION_PALM_ID_CHANGE = "intent.action.PALM_ID_CHANGE";

    public static final String ACTION_INNER_SIGN_IN = "intent.action.inner.SIGN_IN";

    public static final String ACTION_INNER_SIGN_OUT = "intent.action.inner.SIGN_OUT";

    /**
     * The SERVER_* selectors use the same values, 1 to 4, as the matching constants on PalmID, so
     * either set can be compared against SERVER_MODE.
     */
    public static final int SERVER_DEV = 1;

    public static final int SERVER_TEST = 2;

    public static final int SERVER_PRE = 3;

    public static final int SERVER_ONLINE = 4;

    /**
     * Defaults to SERVER_ONLINE. Because it is not final, its value is read when the code runs
     * rather than inlined at compile time, so a reassignment is seen by all code that reads it.
     */
    public static int SERVER_MODE = SERVER_ONLINE;

    public static final String PALM_ID_HOST_ONLINE = "https://account.idservice.example";

    public static final String PALM_ID_HOST_TEST = "https://test-account.idservice.example";

    public static final String PALM_ID_HOST_DEV = "https://dev-account.idservice.example";

    public static final String PALM_ID_HOST_PRE = "https://pre-account.idservice.example";

    public static final String PALM_REDIRECT_URI = "https://account.idservice.example/client/callback";

    public static final String GRANT_TYPE_CODE = "authorization_code";

    public static final String GRANT_TYPE_REFRESH = "refresh_token";

    public static final String SP_NAME = "palm_config";

    public static final String KEY_PALM_CONFIG = "cloudClientConfigs";

    public static final String KEY_PALM_APP = "palm_app_array";

    public static final String KEY_PALM_UPDATE_TIME = "palm_update_time";

    public static final String KEY_OPEN_IDS = "open_ids";

    public static final String KEY_HOST_PALM_APP = "host_palm_app";

    public static final int TYPE_PALM_ID = 17;

    public static final int TYPE_SSO_WHITE_LIST = 19;

    /**
     * 24 * 3600 is evaluated as an int (86,400) and then widened by the 1000L factor, giving
     * 86,400,000 milliseconds with no int overflow.
     */
    public static final long ONE_DAY = 24 * 3600 * 1000L;

    /**
     * 3600 * 1000L gives 3,600,000 milliseconds.
     */
    public static final long ONE_HOUR = 3600 * 1000L;

    // extra data in intent
    public static final String EXTRA_APP_ID = "appid";

    public static final String EXTRA_PACKAGE_NAME = "pkg_name";

    public static final String EXTRA_SCOPES = "scopes";

    public static final String EXTRA_REDIRECT_URI = "redirect_uri";

    public static final String EXTRA_AUTH_PARAM = "auth_param";

    public static final String EXTRA_ERROR_CODE = "error_code";

    public static final String EXTRA_ERROR_MESSAGE = "error_message";

    public static final String EXTRA_STATUS = "status";

    public static final String EXTRA_USER_INFO = "user_info";

    /**
     * PalmID.parseIntent treats the presence of this key in the result extras as success, even if
     * an error code is also present.
     */
    public static final String EXTRA_TOKEN_INFO = "token_info";

    public static final String EXTRA_AUTH_REQUEST = "auth_request";

    public static final String EXTRA_TARGET_URL = "target_url";

    public static final String EXTRA_SILENT_MODE = "silent_mode";

    /**
     * linked_id, linked_pkg and linked_bd are the same strings that PalmAccProvider uses as
     * preference keys when it stores a linked record.
     */
    public static final String EXTRA_LINKED_ID = "linked_id";

    public static final String EXTRA_LINKED_PKG = "linked_pkg";

    public static final String EXTRA_LINKED_BD = "linked_bd";

    public static final String EXTRA_LOGGED_ID = "logged_id";

    public static final String EXTRA_NOTIFY = "notify";

    public static final String EXTRA_IS_LOGIN = "is_login";

    public static final String EXTRA_HOST_MODE = "host_mode";

    public static final String EXTRA_IS_LOCAL = "is_local";

    // common error code
    public static final int ERROR_CANCEL = 30000;

    /**
     * ERROR_CANCEL, just above, is the only code that PalmID.parseIntent routes to onCancel
     * instead of onFailure.
     */
    public static final int ERROR_ARGUMENT = 40101;

    public static final int ERROR_REMOTE = 40102;

    /**
     * OpenApiCallTask reports any failure that is not an OpenApiException with this code.
     */
    public static final int ERROR_NETWORK = 40103;

    public static final int ERROR_HTTP_REQ = 40104;

    public static final int ERROR_NOT_LOGIN = 40105;

    public static final int ERROR_PROCESS = 40106;

    public static final int ERROR_TOKEN_TIMEOUT = 40055;

    public static final int ERROR_HOST_REQ = 49999;

    // status codes
    public static final int STATUS_NOT_SSO = -100;

    /**
     * Together with STATUS_NOT_SSO above, the negative status values are separate from the two
     * positive ones below, so a sign test splits the two groups.
     */
    public static final int STATUS_NO_PALM_ID = -101;

    public static final int STATUS_NOT_LOGIN = -102;

    public static final int STATUS_NO_NETWORK = -103;

    public static final int STATUS_USER_CHANGE = -104;

    public static final int STATUS_CONNECT_FAIL = -109;

    public static final int STATUS_UNKNOWN = -110;

    public static final int STATUS_LOGGED_IN = 100;

    public static final int STATUS_PROFILE_CHANGE = 101;
}
