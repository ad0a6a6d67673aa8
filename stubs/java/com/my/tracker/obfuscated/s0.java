package com.my.tracker.obfuscated;

// Stand-in for myTracker's obfuscated event sender (s0): a sets sent on the instance it is given.
public class s0 {
    public boolean sent;

    public static void a(s0 target) {
        target.sent = true;
    }
}
