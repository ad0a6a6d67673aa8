// Stand-in for an obfuscated internal of the Yandex mobile ads SDK (exo.offline.c, its callback for
// impl.aj1.c): b records the last watcher and value on the target.
package com.yandex.mobile.ads.exo.offline;

import com.yandex.mobile.ads.impl.aj1;

public class c {
    public aj1 watcher;
    public int value;

    public static void b(c target, aj1 watcher, int value) {
        target.watcher = watcher;
        target.value = value;
    }
}
