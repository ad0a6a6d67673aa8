// Stand-in for an obfuscated internal of the Yandex mobile ads SDK (banner.d_2, the target of a
// posted task): a counts the runs on the target.
package com.yandex.mobile.ads.banner;

public class d_2 {
    public int runs;

    public static void a(d_2 target) {
        target.runs++;
    }
}
