package com.my.target;

// Stand-in for myTarget's obfuscated l_2: only its callback b_2 is used.
public final class l_2 {

    public interface b_2 {
        void a(boolean value);
    }
}
