package com.my.target;

// Stand-in for myTarget's obfuscated g0_2: only its callback b_2 is used.
public final class g0_2 {

    public interface b_2 {
        void a();
    }
}
