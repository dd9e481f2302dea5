// Stand-in for the MobSDK core (ShareSDK's initialiser): records the application context; no share service runs here.
package com.mob;

import android.content.Context;

public class MobSDK {
    private static Context context;

    public static void init(Context c) { context = c.getApplicationContext(); }

    public static Context getContext() { return context; }
}
