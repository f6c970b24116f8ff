package org.gardavan.app;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code that has no other way to reach one (settings, fonts,
 * content providers and static initialisers).
 */
public class GardaVanApplication extends Application {

    private static Context sContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }
}
