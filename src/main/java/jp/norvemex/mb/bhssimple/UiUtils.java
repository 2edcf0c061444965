package jp.norvemex.mb.bhssimple;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.util.List;

/**
 * Small helpers about the default home app, windows and launcher activities.
 */
public final class UiUtils {
    /** The package of the full BHS home app, which sends the limit broadcasts. */
    private static final String BHS_PACKAGE = "jp.norvemex.mb.bhs";

    private UiUtils() {
    }

    /**
     * @return true when the default HOME activity belongs to this app
     */
    public static boolean isMyHomeAppDefault(Context context) {
        return context.getPackageName().equals(getDefaultHomePackage(context));
    }

    /**
     * @return true when the default HOME activity belongs to the BHS home app
     */
    public static boolean isBhsHomeAppDefault(Context context) {
        return BHS_PACKAGE.equals(getDefaultHomePackage(context));
    }

    private static String getDefaultHomePackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return info.activityInfo.packageName;
    }

    /**
     * Turns the legacy menu-key overflow of the window on or off. The flag is not public API, so
     * a platform without it is left as it is.
     */
    public static void setLegacyOverflow(Window window, boolean legacy) {
        try {
            int flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
            if (legacy) {
                window.addFlags(flag);
            } else {
                window.clearFlags(flag);
            }
        } catch (ReflectiveOperationException e) {
            Log.d("BHSSimple", "no legacy overflow flag");
        }
    }

    /**
     * @return the launcher activity of the package, or null when it has none
     */
    public static ResolveInfo getLauncherActivity(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        return list.isEmpty() ? null : list.get(0);
    }
}
