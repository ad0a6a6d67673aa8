package com.my.tracker.obfuscated;

// Stand-in for myTracker's obfuscated request (l0_2) whose response a b_2 hands on.
public final class l0_2 {
}
