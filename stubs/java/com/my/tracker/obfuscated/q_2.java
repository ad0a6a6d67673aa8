package com.my.tracker.obfuscated;

// Stand-in for myTracker's obfuscated tracker core (q_2): b sets flushed on the instance it is given.
public class q_2 {
    public boolean flushed;

    public static void b(q_2 target) {
        target.flushed = true;
    }
}
