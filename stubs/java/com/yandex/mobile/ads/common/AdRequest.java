// Stand-in for the Yandex mobile ads SDK's AdRequest: an empty request, built by its Builder.
package com.yandex.mobile.ads.common;

public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
