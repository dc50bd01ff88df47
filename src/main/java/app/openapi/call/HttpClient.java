/*
 * Sends requests to the account server with HttpURLConnection and returns the answer body as a
 * string. get turns params into a URL-encoded query string, and request turns them into a JSON
 * body. Both go through execute, which applies the headers and the timeout, posts when there is a
 * body, and reads the answer through read. getBaseUrl gives the host: the baseUrl override when it
 * is set, else the host for PalmConstants.SERVER_MODE. One shared instance holds baseUrl and
 * timeout, so changing either affects every caller.
 */
package app.openapi.call;

import palm.auth.internal.error.OpenApiException;

import android.text.TextUtils;

import com.transsion.palmsdk.PalmConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plain HttpURLConnection calls to the account server that PalmConstants.SERVER_MODE picks.
 */
public class HttpClient {
    /**
     * The shared instance; get and request pass themselves to execute, so this object's timeout
     * governs their calls.
     */
    public static final HttpClient instance = new HttpClient();
    // When set, every call goes to this base URL instead of the server mode's host.
    public String baseUrl;
    /**
     * In milliseconds, 15 seconds, applied separately to connecting and to reading.
     */
    public int timeout = 15000;

    public static HttpClient getInstance() {
        return instance;
    }

    public String getBaseUrl() {
        if (!TextUtils.isEmpty(baseUrl)) {
            return baseUrl;
        }
        // Any mode other than dev, test and pre gets the online host.
        switch (PalmConstants.SERVER_MODE) {
            case PalmConstants.SERVER_DEV:
                return PalmConstants.PALM_ID_HOST_DEV;
            case PalmConstants.SERVER_TEST:
                return PalmConstants.PALM_ID_HOST_TEST;
            case PalmConstants.SERVER_PRE:
                return PalmConstants.PALM_ID_HOST_PRE;
            default:
                return PalmConstants.PALM_ID_HOST_ONLINE;
        }
    }

    public String get(String url, Map headers, Map params) throws Exception {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Object key : params.keySet()) {
                // Example: params {a=1, b=x y} give ?a=1&b=x+y, because URLEncoder turns a space
                // into +. Pairs follow the map's key order, and a null value is sent as the text
                // null.
                query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(String.valueOf(key), "UTF-8"))
                        .append('=').append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
            }
        }
        // A null or empty params map leaves the URL unchanged, and a null body makes execute send
        // a GET.
        return execute(this, url + query, headers, null);
    }

    /**
     * Posts the params as a JSON body.
     */
    public String request(String url, Map headers, Map params) throws Exception {
        return execute(this, url, headers, new JSONObject(params).toString());
    }

    /**
     * A GET when body is null, else a POST of the JSON body. A non-2xx answer throws
     * OpenApiException with the HTTP status and the answer's body, or its status line.
     */
    public static String execute(HttpClient client, String url, Map headers, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(client.timeout);
            connection.setReadTimeout(client.timeout);
            if (headers != null) {
                for (Object key : headers.keySet()) {
                    connection.setRequestProperty(String.valueOf(key), String.valueOf(headers.get(key)));
                }
            }
            // Without a body the connection keeps its default method, GET, and writes nothing.
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request and waits for the status line; everything before
            // it only configures the connection.
            int code = connection.getResponseCode();
            // Integer division keeps 200 to 299: 204 / 100 is 2, while 304 / 100 is 3 and throws.
            if (code / 100 == 2) {
                return read(connection.getInputStream());
            }
            // The error stream can be null, in which case read returns null and the status line's
            // message is used instead.
            String message = read(connection.getErrorStream());
            throw new OpenApiException(code, TextUtils.isEmpty(message) ? connection.getResponseMessage() : message);
        } finally {
            // disconnect runs whether the body was returned or an exception was thrown, and only
            // after reading is done.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return null;
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the stream in 4 KB chunks until read reports the end.
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The text is decoded as UTF-8 whatever the answer's Content-Type says.
            return out.toString("UTF-8");
        }
    }
}
