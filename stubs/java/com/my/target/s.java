package com.my.target;

// Stand-in for myTarget's obfuscated s: only its callback b_2 is used.
public final class s {

    public interface b_2 {
        void a(q2_2 section, String error);
    }
}
