package com.google.android.gms.internal.mlkit_vision_common;

import android.util.Log;

/**
 * Log levels: d debug, b info, c error, f warning.
 */
public final class n7_2 {
    private n7_2() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void b(String tag, String message) {
        Log.i(tag, message);
    }

    public static void c(String tag, String message) {
        Log.e(tag, message);
    }

    public static void f(String tag, String message) {
        Log.w(tag, message);
    }
}
