package com.my.target;

import java.util.function.BiConsumer;

// Stand-in for myTarget's InstreamResearch: a hands the loaded section (or the error) on to the
// consumer it was built with.
public final class InstreamResearch {
    private final BiConsumer<t1_2, String> onResult;

    public InstreamResearch(BiConsumer<t1_2, String> onResult) {
        this.onResult = onResult;
    }

    public static void a(InstreamResearch target, t1_2 section, String error) {
        target.onResult.accept(section, error);
    }
}
