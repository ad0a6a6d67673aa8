package com.my.target;

// Stand-in for myTarget's obfuscated h7_2: only its callback a_2 is used.
public final class h7_2 {

    public interface a_2 {
        void a();
    }
}
