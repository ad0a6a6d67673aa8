package com.my.tracker.obfuscated;

// Stand-in for myTracker's obfuscated event buffer (a_2): c sets flushed on the instance it is given.
public class a_2 {
    public boolean flushed;

    public static void c(a_2 target) {
        target.flushed = true;
    }
}
