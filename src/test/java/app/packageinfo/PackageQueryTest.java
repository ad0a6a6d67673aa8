/*
 * Checks the package lookup that PackageQueryProvider returns against Robolectric's package
 * manager. This app's own package name yields package and application info carrying that name, and
 * an unknown name makes both lookups throw NameNotFoundException.
 */
package app.packageinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageQueryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void infoOfThisPackage() throws Exception {
        // Flags of 0 request no optional fields; only packageName is compared.
        PackageQuery query = PackageQueryProvider.getQuery(context);
        assertEquals("com.zenlabex.recipebook", query.getPackageInfo(context.getPackageName(), 0).packageName);
        assertEquals("com.zenlabex.recipebook", query.getApplicationInfo(context.getPackageName(), 0).packageName);
    }

    @Test
    public void unknownPackageThrows() {
        PackageQuery query = PackageQueryProvider.getQuery(context);
        assertThrows(PackageManager.NameNotFoundException.class, () -> query.getPackageInfo("no.such.app", 0));
        assertThrows(PackageManager.NameNotFoundException.class, () -> query.getApplicationInfo("no.such.app", 0));
    }
}
