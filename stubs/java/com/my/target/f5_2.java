package com.my.target;

// Stand-in for myTarget's obfuscated deferred task (f5_2): a sets done on the instance it is given.
public class f5_2 {
    public boolean done;

    public static void a(f5_2 target) {
        target.done = true;
    }
}
