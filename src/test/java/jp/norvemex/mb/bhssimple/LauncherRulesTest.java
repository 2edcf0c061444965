/*
 * Checks the stored-settings rules beneath the launcher without starting an activity, working
 * directly on PrefHomeSettings, SelectAppPreference, the static SelectAppDialogFragment.launchApp
 * and AppInfo equality. Each test instance creates its own wrappers over the application's
 * preferences, and apps are installed through TestHost before the code under test looks them up.
 * The checks read results through Robolectric shadows: the started-activity queue, the latest
 * toast, the user manager's profiles and the enabled-activities table of ShadowLauncherApps.
 */
package jp.norvemex.mb.bhssimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.pm.LauncherApps;
import android.os.Process;

import java.util.Arrays;
import java.util.List;

import jp.norvemex.mb.bhssimple.SelectAppPreference.PreferenceKey;
import jp.norvemex.mb.bhssimple.compat.LauncherAppsCompat;
import jp.norvemex.mb.bhssimple.compat.UserHandleCompat;
import jp.norvemex.mb.bhssimple.compat.UserManagerCompat;

import com.google.common.collect.Multimap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLauncherApps;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The rules the launcher jobs rest on: stored settings against defaults, the parallel app lists,
 * the stored chooser answers, the chooser's branches and app identity.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRulesTest {
    private final Application app = (Application) TestHost.context();
    private final PrefHomeSettings prefs = new PrefHomeSettings(app);
    /**
     * The profile this process runs in; the stored apps and chooser answers below are all saved
     * for it.
     */
    private final UserHandleCompat me = UserHandleCompat.myUserHandle();

    @Test
    public void storedSettingsWinOverDefaultsAndBadValuesMapBack() {
        // Some values do not read back as written: layout type 7 reads as the default 2, and a
        // left side type of 3 reads as 1, while a right side type of 0 is kept.
        assertEquals(2, prefs.getHomeLayoutType());
        prefs.setHomeLayoutType(7);
        assertEquals(2, prefs.getHomeLayoutType());
        assertEquals(1, prefs.getHomeTheme());
        assertEquals(4, prefs.getSideScreenLeftType());
        assertEquals(1, prefs.getSideScreenRightType());
        prefs.setSideScreenLeftType(3);
        assertEquals(1, prefs.getSideScreenLeftType());
        prefs.setSideScreenRightType(0);
        assertEquals(0, prefs.getSideScreenRightType());

        // A stored name wins even when empty; a stored USER type wins over the built-in one.
        assertEquals(app.getString(R.string.button_mail), prefs.getSimpleButtonName(1));
        prefs.setSimpleButtonName(1, "");
        assertEquals("", prefs.getSimpleButtonName(1));
        prefs.setSimpleButtonDefaultType(2, PrefHomeSettings.DEF_DEFAULT_TYPE_USER);
        assertEquals(PrefHomeSettings.DEF_DEFAULT_TYPE_USER, prefs.getSimpleButtonDefaultType(2));
        assertEquals(PrefHomeSettings.DEF_DEFAULT_TYPE_MAP, prefs.getSimpleButtonDefaultType(5));
    }

    @Test
    public void shortcutsFallBackToThePackageAndStayClearedWhenCleared() {
        ComponentName renamed = TestHost.installApp("com.android.chrome/.NewMain", "Chrome");
        // The default names an activity that is gone: the package's launcher activity stands in.
        assertEquals(renamed, prefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT3).mComponentName);
        // A cleared slot stays empty and does not take the default again.
        prefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT3, null, null);
        assertNull(prefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT3).mComponentName);
        // removeAppShortcut wipes the stored slots, including the cleared state, so slot 3
        // resolves to the default again.
        prefs.removeAppShortcut();
        assertEquals(renamed, prefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT3).mComponentName);
    }

    @Test
    public void simpleButtonAppsKeepTheirThreeListsAligned() {
        ComponentName a = TestHost.installApp("com.example.a/.Main", "A");
        ComponentName b = TestHost.installApp("com.example.b/.Main", "B");
        ComponentName gone = new ComponentName("com.example.gone", "com.example.gone.Main");
        // The component list holds a null, a component with no installed activity, and b paired
        // with a null user; reading back keeps only a and b, and b comes back with this profile
        // rather than a null user.
        prefs.setSimpleButtonApps(0, Arrays.asList(a, null, gone, b), Arrays.asList(me, me, me, null));
        List<AppInfo> apps = prefs.getSimpleButtonApps(0);
        assertEquals(2, apps.size());
        assertEquals(a, apps.get(0).mComponentName);
        assertEquals(b, apps.get(1).mComponentName);
        assertEquals(me, apps.get(1).mUserHandle);

        // Lists of different lengths write nothing.
        prefs.setSimpleButtonApps(0, Arrays.asList(b), Arrays.asList(me, me));
        assertEquals(2, prefs.getSimpleButtonApps(0).size());
    }

    @Test
    public void chooserAnswersAreStoredPerKeyAndCleared() {
        SelectAppPreference preference = new SelectAppPreference(app);
        ComponentName cn = new ComponentName("com.example.a", "com.example.a.Main");
        // An unset key reads as an AppInfo with a null component, not as a null AppInfo, so the
        // field can be read directly.
        assertNull(preference.getSelectApp(PreferenceKey.ALWAYS_MAIL).mComponentName);
        preference.setSelectApp(PreferenceKey.ALWAYS_MAIL, cn, me);
        AppInfo stored = preference.getSelectApp(PreferenceKey.ALWAYS_MAIL);
        assertEquals(cn, stored.mComponentName);
        assertEquals(me, stored.mUserHandle);
        // Keys are stored separately, so setting ALWAYS_MAIL leaves PREV_MAIL empty; storing nulls
        // clears a key.
        assertNull(preference.getSelectApp(PreferenceKey.PREV_MAIL).mComponentName);
        preference.setSelectApp(PreferenceKey.ALWAYS_MAIL, null, null);
        assertNull(preference.getSelectApp(PreferenceKey.ALWAYS_MAIL).mComponentName);

        // removeSelectApp also clears a stored per-button answer such as PREV_BUTTON_3.
        preference.setSelectApp(PreferenceKey.PREV_BUTTON_3, cn, me);
        preference.removeSelectApp();
        assertNull(preference.getSelectApp(PreferenceKey.PREV_BUTTON_3).mComponentName);
    }

    @Test
    public void chooserBranchesForGmsSingleAndDisabledApps() {
        LauncherAppsCompat.getInstance(app);
        TestHost.installApp("com.google.android.gm/com.google.android.gm.ConversationListActivityGmail", "Gmail");
        ComponentName calendar = TestHost.installApp("com.android.calendar/com.android.calendar.LaunchActivity", "Calendar");

        // One app of a GMS type still goes to the chooser.
        assertFalse(SelectAppDialogFragment.launchApp(app, SelectAppDialogFragment.TYPE.MAIL));
        assertNull(shadowOf(app).getNextStartedActivity());
        // One app of another type starts at once.
        assertTrue(SelectAppDialogFragment.launchApp(app, SelectAppDialogFragment.TYPE.CALENDAR));
        assertEquals(calendar, shadowOf(app).getNextStartedActivity().getComponent());
        // Once it can't start, a toast tells so, also before any dialog set the shared context.
        SelectAppDialogFragment.mContext = null;
        // Removing the component from the shadow's static enabled-activities table leaves it
        // installed but not enabled, so launchApp returns false and shows the failure toast.
        ReflectionHelpers.<Multimap<?, ComponentName>>getStaticField(ShadowLauncherApps.class,
                "enabledActivities").values().remove(calendar);
        assertFalse(SelectAppDialogFragment.launchApp(app, SelectAppDialogFragment.TYPE.CALENDAR));
        assertEquals(app.getString(R.string.menu_simple_setting_toast_launch_failed),
                ShadowToast.getTextOfLatestToast());

        // An "always" app that is no longer enabled is forgotten, with the previous choice.
        SelectAppPreference preference = new SelectAppPreference(app);
        ComponentName off = new ComponentName("com.example.off", "com.example.off.Main");
        preference.setSelectApp(PreferenceKey.ALWAYS_MAP, off, me);
        preference.setSelectApp(PreferenceKey.PREV_MAP, off, me);
        // launchApp returns true here even though no map app is installed; the test only checks
        // that both stored map answers are gone afterwards.
        assertTrue(SelectAppDialogFragment.launchApp(app, SelectAppDialogFragment.TYPE.MAP));
        assertNull(preference.getSelectApp(PreferenceKey.ALWAYS_MAP).mComponentName);
        assertNull(preference.getSelectApp(PreferenceKey.PREV_MAP).mComponentName);
    }

    @Test
    public void appsAreTheSameByComponentAndUserOnly() {
        ComponentName cn = new ComponentName("com.example.a", "com.example.a.Main");
        // A second profile with id 10 is added under this process's user, so getUserProfiles lists
        // two; the other profile is picked by equality with this one, not by position.
        shadowOf(app.getSystemService(android.os.UserManager.class))
                .addProfile(Process.myUserHandle().getIdentifier(), 10, "work", 0);
        List<UserHandleCompat> profiles = UserManagerCompat.getInstance(app).getUserProfiles();
        assertEquals(2, profiles.size());
        UserHandleCompat workUser = profiles.get(0).equals(me) ? profiles.get(1) : profiles.get(0);

        // Labels differ but component and user match, so the two are equal; the same component
        // under the other profile is not.
        assertEquals(new AppInfo("A", null, cn, me), new AppInfo("B", null, cn, me));
        assertFalse(new AppInfo("A", null, cn, me).equals(new AppInfo("A", null, cn, workUser)));
        // An AppInfo with a null component does not equal even itself, so an empty slot is never
        // matched through equals.
        AppInfo empty = new AppInfo(null, null, null, null);
        assertFalse(empty.equals(empty));
    }
}
