package com.my.target;

// Stand-in for myTarget's obfuscated view holder (o0_2): b(visible) records the visibility it is told.
public class o0_2 {
    public boolean visible;

    public void b(boolean visible) {
        this.visible = visible;
    }
}
