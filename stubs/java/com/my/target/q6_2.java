package com.my.target;

// Stand-in for myTarget's obfuscated q6_2: only its callback d_2 is used.
public final class q6_2 {

    public interface d_2 {
        void a();
    }
}
