// Stand-in for an obfuscated internal of the Yandex mobile ads SDK (exo.offline.e_2, its callback for
// impl.wg.a_2): a records the last three progress values on the target.
package com.yandex.mobile.ads.exo.offline;

public class e_2 {
    public final long[] progress = new long[3];

    public static void a(e_2 target, long n, long n2, long n3) {
        target.progress[0] = n;
        target.progress[1] = n2;
        target.progress[2] = n3;
    }
}
