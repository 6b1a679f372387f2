// Stand-in for the chat UI kit's ThreadUtils, which can't be had here: one background thread.
package com.tencent.qcloud.tuikit.timcommon.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    private ThreadUtils() {
    }

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
