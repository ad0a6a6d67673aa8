// Stand-in for an obfuscated internal of the Yandex mobile ads SDK (impl.aj1, a watcher that tells
// its listener c about itself and an int state). Only the listener type is used.
package com.yandex.mobile.ads.impl;

public class aj1 {
    public interface c {
        void a(aj1 watcher, int value);
    }
}
