/*
 * Initialization callback for the ads SDK that only logs completion; it keeps the AdManager solely
 * for that manager's log tag.
 */
package app.ads;

import android.util.Log;

import com.yandex.mobile.ads.common.InitializationListener;

public class SdkInitListener implements InitializationListener{

    public final AdManager owner;

    public SdkInitListener(final AdManager owner) {
        this.owner = owner;
    }

    @Override
    public void onInitializationCompleted() {
        Log.d(owner.logTag, "SDK AYA initialized");
    }
}
