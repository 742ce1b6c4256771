package startup;

import android.content.Context;

/**
 * Stand-in for the push SDK's start-up: it must run before a token is asked for.
 */
public class Bootstrap {

    private static Context applicationContext;

    public static void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** The context given to init, or null before it. */
    public static Context getContext() {
        return applicationContext;
    }
}
