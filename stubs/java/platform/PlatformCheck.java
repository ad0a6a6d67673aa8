// Stand-in for the library's platform version check.
package platform;

import android.os.Build;

public final class PlatformCheck {

    /** True from Android O on, where a service may have to be bound instead of started. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
