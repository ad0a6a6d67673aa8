package com.my.target.nativeads;

import com.my.target.b_2;
import com.my.target.v2_2;

import java.util.function.BiConsumer;

// Stand-in for myTarget's NativeBannerAdLoader: a hands the loaded section (or the error) on to the
// consumer it was built with.
public final class NativeBannerAdLoader {
    private final BiConsumer<v2_2, String> onResult;

    public NativeBannerAdLoader(BiConsumer<v2_2, String> onResult) {
        this.onResult = onResult;
    }

    public static void a(NativeBannerAdLoader target, b_2 params, v2_2 section, String error) {
        target.onResult.accept(section, error);
    }
}
