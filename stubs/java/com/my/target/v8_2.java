package com.my.target;

// Stand-in for myTarget's obfuscated background worker (v8_2): b() sets stopped.
public class v8_2 {
    public boolean stopped;

    public void b() {
        stopped = true;
    }
}
