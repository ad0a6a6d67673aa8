package com.my.target.nativeads;

import com.my.target.v2_2;

import java.util.function.BiConsumer;

// Stand-in for myTarget's NativeBannerAd: a hands the loaded section (or the error) on to the
// consumer it was built with.
public final class NativeBannerAd {
    private final BiConsumer<v2_2, String> onResult;

    public NativeBannerAd(BiConsumer<v2_2, String> onResult) {
        this.onResult = onResult;
    }

    public static void a(NativeBannerAd target, v2_2 section, String error) {
        target.onResult.accept(section, error);
    }
}
