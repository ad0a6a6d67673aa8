package com.my.target;

// Stand-in for myTarget's obfuscated b0_2: only its callback b_2 is used.
public final class b0_2 {

    public interface b_2 {
        void a(q2_2 section, String error);
    }
}
