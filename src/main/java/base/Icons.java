/*
 * Holds drawable resource ids in nested holders; Small has the notification icon.
 */
package base;

import com.tencent.famliyguardian.R;

public final class Icons {
    private Icons() {
    }

    public static final class Small {
        public static final int NOTIFICATION = R.drawable.ic_notification;

        private Small() {
        }
    }
}
