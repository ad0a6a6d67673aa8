/*
 * Thin wrapper over the context's PackageManager that looks up package or application info by
 * package name and flags. A name the package manager cannot resolve throws NameNotFoundException
 * to the caller.
 */
package app.packageinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PackageQuery {
    public final Context context;

    public PackageQuery(final Context ctx) {
        context = ctx;
    }

    public PackageInfo getPackageInfo(final String packageName, final int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public ApplicationInfo getApplicationInfo(final String packageName, final int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

}
