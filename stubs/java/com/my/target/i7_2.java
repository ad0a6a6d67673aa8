package com.my.target;

// Stand-in for myTarget's obfuscated timer callback target (i7_2): a() sets fired.
public class i7_2 {
    public boolean fired;

    public void a() {
        fired = true;
    }
}
