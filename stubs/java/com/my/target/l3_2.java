package com.my.target;

// Stand-in for myTarget's obfuscated banner view parts (l3_2): only its nested a_2 is used.
public final class l3_2 {

    // Stand-in for the request settings that go with a banner load.
    public static final class a_2 {
    }
}
