package com.my.target;

import android.content.Context;

// Stand-in for myTarget's obfuscated context user (u4_2): a hands it the context it is given.
public class u4_2 {
    public Context context;

    public static void a(u4_2 target, Context context) {
        target.context = context;
    }
}
