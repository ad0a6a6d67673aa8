package com.my.target;

// Stand-in for myTarget's obfuscated ad view (c7_2): c sets refreshed on the instance it is given.
public class c7_2 {
    public boolean refreshed;

    public static void c(c7_2 target) {
        target.refreshed = true;
    }
}
