package com.my.target;

// Stand-in for myTarget's obfuscated video presenter (o4_2): k() sets started.
public class o4_2 {
    public boolean started;

    public void k() {
        started = true;
    }
}
