package br.com.ralvofen.picturesprotectorlimited.util;

import android.util.Log;

/**
 * Error logging under one tag. It is called from catch and finally blocks everywhere, so it accepts
 * a null throwable and never throws.
 */
public final class LogUtil {

    private static final String TAG = "PhotoCrypt";

    private LogUtil() {
    }

    public static void error(Throwable error) {
        error(null, error);
    }

    public static void error(String message, Throwable error) {
        try {
            Log.e(TAG, message != null ? message : String.valueOf(error), error);
        } catch (Throwable ignored) {
            // logging must never break the caller
        }
    }
}
