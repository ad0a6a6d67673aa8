// Stand-in for the Yandex mobile ads SDK's AdRequestError: a failed load's code and description.
// The stand-in ads never fail by themselves; a test can build one and hand it to a listener.
package com.yandex.mobile.ads.common;

/**
 * No getCode or getDescription here, unlike the SDK's AdRequestError; only toString shows them.
 */
public final class AdRequestError {
    private final int code;
    private final String description;

    public AdRequestError(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "AdRequestError (code: " + code + ", description: " + description + ")";
    }
}
