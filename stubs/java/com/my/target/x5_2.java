package com.my.target;

import android.content.Context;

// Stand-in for myTarget's obfuscated x5_2: only its callback a_2 is used.
public final class x5_2 {

    public interface a_2 {
        void a(Context context);
    }
}
