package com.my.tracker.obfuscated;

import java.util.function.BiConsumer;

import tracking.Response;

// Stand-in for myTracker's obfuscated request sender (b_2): a hands the request's response on to
// the consumer it was built with.
public final class b_2 {
    private final BiConsumer<l0_2, Response> onResponse;

    public b_2(BiConsumer<l0_2, Response> onResponse) {
        this.onResponse = onResponse;
    }

    public static void a(b_2 target, l0_2 request, Response response) {
        target.onResponse.accept(request, response);
    }
}
