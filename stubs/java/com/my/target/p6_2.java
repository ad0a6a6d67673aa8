package com.my.target;

// Stand-in for myTarget's obfuscated p6_2: only its callback a_2 is used.
public final class p6_2 {

    public interface a_2 {
        void a(boolean value);
    }
}
