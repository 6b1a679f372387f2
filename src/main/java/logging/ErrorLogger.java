package logging;

import android.util.Log;

public final class ErrorLogger {
    private ErrorLogger() {
    }

    /** Logs the message with the exception's own message appended, and the stack trace. */
    public static void log(Throwable e, StringBuilder message, String tag) {
        Log.e(tag, message.append(e.getMessage()).toString(), e);
    }
}
