package com.my.target.instreamads;

import com.my.target.r2_2;

import java.util.function.BiConsumer;

// Stand-in for myTarget's InstreamAd: a hands the loaded section (or the error) on to the consumer
// it was built with.
public final class InstreamAd {
    private final BiConsumer<r2_2, String> onResult;

    public InstreamAd(BiConsumer<r2_2, String> onResult) {
        this.onResult = onResult;
    }

    public static void a(InstreamAd target, r2_2 section, String error) {
        target.onResult.accept(section, error);
    }
}
