// Stand-in for an obfuscated internal of the Yandex mobile ads SDK (impl.wg, whose listener a_2
// takes three long progress values). Only the listener type is used.
package com.yandex.mobile.ads.impl;

public class wg {
    public interface a_2 {
        void a(long n, long n2, long n3);
    }
}
