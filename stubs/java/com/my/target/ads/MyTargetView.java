package com.my.target.ads;

import com.my.target.l3_2;
import com.my.target.x2_2;

import java.util.function.BiConsumer;

// Stand-in for myTarget's MyTargetView: b hands the loaded section (or the error) on to the
// consumer it was built with.
public final class MyTargetView {
    private final BiConsumer<x2_2, String> onResult;

    public MyTargetView(BiConsumer<x2_2, String> onResult) {
        this.onResult = onResult;
    }

    public static void b(MyTargetView target, l3_2.a_2 settings, x2_2 section, String error) {
        target.onResult.accept(section, error);
    }
}
