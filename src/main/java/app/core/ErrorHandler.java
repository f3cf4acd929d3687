package app.core;

import android.util.Log;

import app.error.ApiException;

public class ErrorHandler {

    /**
     * Logs the failure and throws it as an ApiException; the return type lets callers write
     * {@code throw ErrorHandler.logAndThrow(...)}.
     */
    public static ApiException logAndThrow(String code, String message, Throwable cause) {
        Log.e("WaterApp", code + ": " + message, cause);
        // Always throws, so the declared return value is never actually produced.
        throw new ApiException(code, message, cause);
    }
}
