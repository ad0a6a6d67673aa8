package com.my.target;

import java.util.function.BiConsumer;

// Stand-in for myTarget's obfuscated k1_2 ad: a hands the loaded section (or the error) on to the
// consumer it was built with.
public final class k1_2 {
    private final BiConsumer<x2_2, String> onResult;

    public k1_2(BiConsumer<x2_2, String> onResult) {
        this.onResult = onResult;
    }

    public static void a(k1_2 target, x2_2 section, String error) {
        target.onResult.accept(section, error);
    }
}
