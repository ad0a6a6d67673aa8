/*
 * Lazily builds one shared PackageQuery on the first request and returns that same helper
 * afterwards. Locking on the static instance means concurrent first calls create only one helper.
 */
package app.packageinfo;

import android.content.Context;

public class PackageQueryProvider {
    public static PackageQueryProvider instance = new PackageQueryProvider();
    public PackageQuery queryHelper = null;

    public static PackageQuery getQuery(final Context context) {
        synchronized (instance) {
            if (instance.queryHelper == null) {
                // Prefers the application context, so the cached helper outlives no activity; a
                // context without one is used as given. Later calls ignore their context argument.
                final Context appContext =
                        (context.getApplicationContext() == null) ? context : context.getApplicationContext();

                instance.queryHelper = new PackageQuery(appContext);
            }

            return instance.queryHelper;
        }
    }
}
