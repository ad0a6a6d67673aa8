package com.my.target;

// Stand-in for myTarget's obfuscated ad presenter (g1_2): b() sets closed.
public class g1_2 {
    public boolean closed;

    public void b() {
        closed = true;
    }
}
