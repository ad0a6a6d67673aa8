package com.my.target;

// Stand-in for myTarget's obfuscated f_2: only its callback c is used.
public final class f_2 {

    public interface c {
        void a();
    }
}
