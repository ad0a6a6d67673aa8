package com.my.target;

// Stand-in for myTarget's obfuscated player controls (n0_2): d(enabled) records the state it is told.
public class n0_2 {
    public boolean enabled;

    public void d(boolean enabled) {
        this.enabled = enabled;
    }
}
