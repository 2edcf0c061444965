/*
 * Test helpers that shape the Robolectric device state the home activity reads, then launch it.
 * restrictions and installApp feed the shadowed RestrictionsManager and LauncherApps, and
 * uninstallApp edits the shadow's static activity list through reflection. buildHome clears static
 * fields of the app and sets empty restrictions when none exist; startHome runs the activity
 * lifecycle and drains the main looper. Apps must therefore be installed before startHome for the
 * home screen to see them.
 */
package jp.norvemex.mb.bhssimple;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.RestrictionsManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Plays the parts of the device that the home app reads: application restrictions and the
 * launcher apps installed for this user.
 */
final class TestHost {
    private TestHost() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Empty application restrictions, as a device without a managing app gives. */
    static void restrictions(Bundle restrictions) {
        RestrictionsManager manager =
                (RestrictionsManager) context().getSystemService(Context.RESTRICTIONS_SERVICE);
        // Whatever bundle is passed becomes what getApplicationRestrictions returns; buildHome
        // passes an empty one only when nothing is set yet.
        shadowOf(manager).setApplicationRestrictions(restrictions);
    }

    /** Installs a launcher activity, enabled, for this user. */
    static ComponentName installApp(String flattened, String label) {
        ComponentName cn = ComponentName.unflattenFromString(flattened);
        ActivityInfo ai = new ActivityInfo();
        ai.packageName = cn.getPackageName();
        ai.name = cn.getClassName();
        ai.nonLocalizedLabel = label;
        ai.applicationInfo = new ApplicationInfo();
        ai.applicationInfo.packageName = cn.getPackageName();
        ai.applicationInfo.nonLocalizedLabel = label;
        // LauncherActivityInfo is built reflectively from the context and an internal record that
        // holds the activity info and the current user handle.
        LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                ClassParameter.from(Context.class, context()),
                ClassParameter.from(LauncherActivityInfoInternal.class,
                        new LauncherActivityInfoInternal(ai, null, Process.myUserHandle())));
        LauncherApps launcherApps = context().getSystemService(LauncherApps.class);
        shadowOf(launcherApps).addActivity(Process.myUserHandle(), info);
        // Marks the component enabled in the shadow for the same user the activity was added
        // under.
        shadowOf(launcherApps).setActivityEnabled(Process.myUserHandle(), cn);
        return cn;
    }

    /** Removes an installed launcher activity again. */
    static void uninstallApp(ComponentName cn) {
        // The shadow keeps its activities in a static multimap; removing through the values view
        // also removes the matching entries from the map itself.
        com.google.common.collect.Multimap<?, LauncherActivityInfo> activities =
                ReflectionHelpers.getStaticField(org.robolectric.shadows.ShadowLauncherApps.class, "activityList");
        activities.values().removeIf(info -> info.getComponentName().equals(cn));
    }

    static ActivityController<HomeActivity> buildHome() {
        if (!hasRestrictions()) {
            restrictions(new Bundle());
        }
        // Process-wide state of the app outlives one test's application.
        AppList.instance = null;
        SelectAppDialogFragment.mContext = null;
        // MAIN with the HOME category is the intent a home screen is launched with.
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        return Robolectric.buildActivity(HomeActivity.class, home);
    }

    /** Starts the home screen from the HOME intent and lets its posted work run. */
    static HomeActivity startHome() {
        // setup drives the activity through create, start, post-create, resume and visible; idle
        // then runs the messages those steps posted to the main looper.
        HomeActivity activity = buildHome().setup().get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean hasRestrictions() {
        RestrictionsManager manager =
                (RestrictionsManager) context().getSystemService(Context.RESTRICTIONS_SERVICE);
        // Null means no bundle has been set yet; an empty bundle counts as present.
        return manager.getApplicationRestrictions() != null;
    }
}
