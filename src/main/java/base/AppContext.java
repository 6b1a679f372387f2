package base;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: keeps the application context for code that has no other context.
 */
public class AppContext extends Application {
    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }
}
