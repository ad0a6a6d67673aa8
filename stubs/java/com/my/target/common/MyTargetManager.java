package com.my.target.common;

import android.content.Context;

// Stand-in for myTarget's SDK manager: a(context) keeps the application context for the SDK.
public final class MyTargetManager {
    public static Context context;

    public static void a(Context c) {
        context = c.getApplicationContext();
    }
}
