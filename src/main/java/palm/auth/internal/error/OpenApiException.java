/*
 * An exception for a non-2xx HTTP answer that keeps the status code and the text for callers.
 */
package palm.auth.internal.error;

/**
 * An open API answer other than 2xx, with the code and message the server gave.
 */
public class OpenApiException extends Exception {
    public final int errorCode;
    public final String errorMessage;

    public OpenApiException(int errorCode, String errorMessage) {
        // The message joins both parts, for example 404 Not Found.
        super(errorCode + " " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
