/*
 * Forwards debug messages to android.util.Log under the given tag.
 */
package com.tencent.timpush.oppo;

import android.util.Log;

public final class TIMPushLog {
    private TIMPushLog() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
