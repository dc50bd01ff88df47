/*
 * Runs one open-API HTTP call on whatever thread executes it and reports the outcome through the
 * supplied callback. The request URL is the client's base URL plus path. A null or empty parameter
 * map goes through the static execute with a null body; otherwise client.request sends the
 * parameters. A failure goes to callback.onFailure and ends the task. On success the raw response
 * string goes to the listener, and then a success event is recorded for analytics.
 */
package app.openapi.call;

import palm.auth.PalmIdImpl.OpenApiCallback;
import palm.auth.internal.error.OpenApiException;

import com.transsion.athenacust.AthenaCust;
import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.PalmID;

import java.util.Map;

public class OpenApiCallTask implements Runnable {

    public final HttpClient client;
    public final Map params;
    public final String path;
    public final Map headers;
    public final ApiCallback callback;

    public OpenApiCallTask(HttpClient client, Map params, String path, Map headers, ApiCallback callback) {
        this.client = client;
        this.params = params;
        this.path = path;
        this.headers = headers;
        this.callback = callback;
    }

    @Override
    public void run() {

        String result;
        try {
            if (params == null || params.size() == 0) {
                result = HttpClient.execute(client, client.getBaseUrl() + path, headers, null);
            } else {
                result = client.request(client.getBaseUrl() + path, headers, params);
            }
        } catch (Exception e) {
            // An OpenApiException carries its own code and message. Any other exception is
            // reported as ERROR_NETWORK with the exception's message.
            if (e instanceof OpenApiException) {
                OpenApiException openApiException = (OpenApiException) e;
                callback.onFailure(openApiException.errorCode, openApiException.errorMessage);
            } else {
                callback.onFailure(PalmConstants.ERROR_NETWORK, e.getMessage());
            }
            return;
        }
        // The success path needs callback to be an OpenApiCallback, because the cast throws
        // otherwise. The tracking event is still submitted when its listener is null.
        OpenApiCallback apiCallback = (OpenApiCallback) callback;
        PalmID.IPalmApiListener listener = apiCallback.listener;
        if (listener != null) {
            listener.onSuccess(result);
        }
        // report the successful callback to Athena
        apiCallback.trackBundle.putString("result", "success");
        new AthenaCust("sdk_openapi_callback", 7710).trackCommon(apiCallback.trackBundle, null).submit();
    }
}
