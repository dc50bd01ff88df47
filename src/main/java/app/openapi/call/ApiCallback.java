/*
 * A callback that reports an open API failure as an error code and a message.
 */
package app.openapi.call;

public interface ApiCallback<T> {

    void onFailure(int errorCode, String errorMessage);
}
