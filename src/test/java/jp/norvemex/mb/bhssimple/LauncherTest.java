/*
 * Runs the launcher's visible jobs end to end under Robolectric. Each test installs packages
 * through TestHost, starts the home activity or the start screen, drives clicks, long presses,
 * drag events and broadcasts, then reads the next started intent, the newest dialog or toast, or
 * the stored settings. The @Before step grants the phone, call, calendar, contacts and call-log
 * permissions, so every home start finds them already held. DragEvent instances are built by
 * reflection and handed to a target view's dispatchDragEvent, with ClipData items carrying the
 * drag data.
 */
package jp.norvemex.mb.bhssimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.Arrays;
import java.util.List;

import jp.norvemex.mb.bhssimple.compat.UserHandleCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The launcher jobs: start screen, simple buttons and their chooser, button swap, app list,
 * shortcuts, app changes and the managed restriction.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {
    /**
     * Flattened component names handed to TestHost.installApp; DIALER spells out its full class
     * name, which is why the phone test expands the short form of the started component before
     * comparing.
     */
    private static final String DIALER = "com.android.dialer/com.android.dialer.DialtactsActivity";
    private static final String CHROME = "com.android.chrome/com.google.android.apps.chrome.Main";
    private static final String BROWSER = "com.android.browser/com.android.browser.BrowserActivity";
    private static final String MAPS = "com.google.android.apps.maps/com.google.android.maps.MapsActivity";

    private final Application app = (Application) TestHost.context();

    @Before
    public void grantPermissions() {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CALL_PHONE, android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.READ_CONTACTS, android.Manifest.permission.READ_CALL_LOG);
    }

    /**
     * The shadow application queues started intents, and each call removes and returns the oldest,
     * or null when none is left.
     */
    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static View view(HomeActivity home, int id) {
        return home.mHomeFragment.getView().findViewById(id);
    }

    /** A drop of the given drag data, as the framework hands it to the target view. */
    private static DragEvent drop(String... items) {
        // The first string becomes the clip's first item and each further string is appended, so
        // item order matches argument order.
        ClipData clip = ClipData.newPlainText("text", items[0]);
        for (int i = 1; i < items.length; i++) {
            clip.addItem(new ClipData.Item(items[i]));
        }
        // DragEvent has no public constructor, so it is created by reflection and only the action
        // and clip fields are set; all other fields keep their defaults.
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(event, "mClipData", clip);
        return event;
    }

    private static DragEvent dragEvent(int action) {
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", action);
        return event;
    }

    @Test
    public void startScreenOpensAboutAndLicenceThenHandsOverHome() {
        // Another home app is the default until Next is tapped.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        android.content.pm.ResolveInfo other = new android.content.pm.ResolveInfo();
        other.activityInfo = new android.content.pm.ActivityInfo();
        other.activityInfo.packageName = "com.example.otherhome";
        other.activityInfo.name = "com.example.otherhome.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(homeIntent, other);
        assertFalse(UiUtils.isMyHomeAppDefault(app));

        AppStartActivity start = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        assertFalse(start.isFinishing());
        // Both handlers are called with a null view, and each starts one screen: the about screen,
        // then the agreement.
        start.onClickAboutBtn(null);
        assertEquals(MenuAppAbout.class.getName(), nextStarted().getComponent().getClassName());
        start.onClickLicenseBtn(null);
        assertEquals(MenuAppAgreement.class.getName(), nextStarted().getComponent().getClassName());

        // Next starts a home intent, finishes the start screen and disables DummyActivity's
        // component.
        start.onClickNextBtn(null);
        Intent home = nextStarted();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(start.isFinishing());
        ComponentName dummy = new ComponentName(app, DummyActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(dummy));

        // Once this app is the default home, the start screen hands over at once.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(homeIntent, "com.example.otherhome");
        assertTrue(UiUtils.isMyHomeAppDefault(app));
        AppStartActivity again = Robolectric.buildActivity(AppStartActivity.class).setup().get();
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(again.isFinishing());
    }

    @Test
    public void simpleButtonsStartTheirAppOrAskOrToast() {
        TestHost.installApp(DIALER, "Phone");
        TestHost.installApp(CHROME, "Chrome");
        TestHost.installApp(BROWSER, "Browser");
        HomeActivity home = TestHost.startHome();

        // One phone app: it starts at once.
        view(home, HomeFragment.buttonIds[0]).performClick();
        // The short flattened form drops the package prefix from the class name, so it is expanded
        // back to compare against DIALER.
        assertEquals(DIALER, nextStarted().getComponent().flattenToShortString()
                .replace("/.", "/com.android.dialer."));

        // Two browsers: the chooser asks; Always is remembered and used next time.
        view(home, HomeFragment.buttonIds[3]).performClick();
        TestHost.idle();
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        assertEquals(2, chooser.getListView().getAdapter().getCount());
        // Picks the second of the two entries, then presses the neutral button, which stores the
        // Always answer; the chosen component is read back from the started intent rather than
        // assumed.
        chooser.getListView().performItemClick(null, 1, 1);
        chooser.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestHost.idle();
        ComponentName chosen = nextStarted().getComponent();
        // The second click starts the same component with no dialog, using the stored Always
        // answer.
        view(home, HomeFragment.buttonIds[3]).performClick();
        assertEquals(chosen, nextStarted().getComponent());

        // The menu's clear-default item lists the stored choice and clears it.
        shadowOf(home).clickMenuItem(R.id.menuitem7);
        // The list comes from the activity's dialog field; its single entry is the one stored
        // answer, and confirming the clear dialog empties ALWAYS_BROWSERS.
        AlertDialog list = home.dialog;
        assertEquals(1, list.getListView().getAdapter().getCount());
        shadowOf(list).clickOnItem(0);
        AlertDialog clear = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        clear.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertNull(new SelectAppPreference(app)
                .getSelectApp(SelectAppPreference.PreferenceKey.ALWAYS_BROWSERS).mComponentName);

        // No map app: a toast says so.
        view(home, HomeFragment.buttonIds[5]).performClick();
        assertEquals(app.getString(R.string.toast_no_application), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presetButtonsUseTheirOwnAppsAndChooserFlag() {
        ComponentName maps = TestHost.installApp(MAPS, "Maps");
        PrefHomeSettings prefs = new PrefHomeSettings(app);
        // Button 0 gets a name, an icon number and one app; button 1 gets a name, the chooser flag
        // and the same app. Both are stored before the home starts so they are read on start.
        prefs.setSimpleButtonName(0, "Go");
        prefs.setSimpleButtonIconNo(0, 7);
        prefs.setSimpleButtonApps(0, Arrays.asList(maps),
                Arrays.asList(UserHandleCompat.myUserHandle()));
        prefs.setSimpleButtonName(1, "Ask");
        prefs.setSimpleButtonChooserFlag(1, true);
        prefs.setSimpleButtonApps(1, Arrays.asList(maps),
                Arrays.asList(UserHandleCompat.myUserHandle()));
        HomeActivity home = TestHost.startHome();

        Button go = (Button) view(home, HomeFragment.buttonIds[0]);
        assertEquals("Go", go.getText().toString());
        go.performClick();
        assertEquals(maps, nextStarted().getComponent());

        // The chooser flag asks even for one app.
        view(home, HomeFragment.buttonIds[1]).performClick();
        TestHost.idle();
        // Nothing was started; the newest dialog lists the single app.
        assertNull(nextStarted());
        assertEquals(1, ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getListView().getAdapter().getCount());
    }

    @Test
    public void droppingOneButtonOnAnotherSwapsThemAlsoAfterRestart() {
        // The controller is kept so the activity can be taken down through pause, stop and destroy
        // before a fresh start reads the stored order.
        ActivityController<HomeActivity> controller = TestHost.buildHome().setup();
        TestHost.idle();
        HomeActivity home = controller.get();
        // Button 1 (phone) is dragged onto button 6 (map).
        view(home, HomeFragment.buttonIds[5]).dispatchDragEvent(drop("1", "0"));
        // The two buttons trade names at once, before any restart.
        assertEquals(app.getString(R.string.button_map),
                ((Button) view(home, HomeFragment.buttonIds[0])).getText().toString());
        assertEquals(app.getString(R.string.button_phone),
                ((Button) view(home, HomeFragment.buttonIds[5])).getText().toString());

        controller.pause().stop().destroy();
        HomeActivity restarted = TestHost.startHome();
        assertEquals(app.getString(R.string.button_map),
                ((Button) view(restarted, HomeFragment.buttonIds[0])).getText().toString());

        // Preset buttons: a button with no apps takes the other's place too.
        PrefHomeSettings prefs = new PrefHomeSettings(app);
        prefs.setSimpleButtonName(0, "Go");
        prefs.setSimpleButtonApps(0, Arrays.asList(TestHost.installApp(MAPS, "Maps")),
                Arrays.asList(UserHandleCompat.myUserHandle()));
        prefs.setSimpleButtonName(1, "Empty");
        HomeActivity preset = TestHost.startHome();
        view(preset, HomeFragment.buttonIds[1]).dispatchDragEvent(drop("1", "0"));
        assertEquals("Empty", ((Button) view(preset, HomeFragment.buttonIds[0])).getText().toString());
        assertEquals("Go", ((Button) view(preset, HomeFragment.buttonIds[1])).getText().toString());
    }

    @Test
    public void appListShowsSortedAppsStartsThemAndCloses() {
        ComponentName zeta = TestHost.installApp("com.example.zeta/.Main", "Zeta");
        TestHost.installApp("com.example.alpha/.Main", "Alpha");
        HomeActivity home = TestHost.startHome();

        view(home, R.id.button_home_apps).performClick();
        // The apps button shows the app list screen. Entries are sorted by label, so Alpha comes
        // first although Zeta was installed first.
        assertTrue(home.mAppListShown);
        GridView grid = home.mAppListScreen.getAppListScreenView().findViewById(R.id.gridView_app_list);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Alpha", ((AppListScreen.AppItem) grid.getAdapter().getItem(0)).appInfo.mLabel);
        // After sorting, position 1 is Zeta, and clicking it starts that component.
        grid.performItemClick(null, 1, 1);
        assertEquals(zeta, nextStarted().getComponent());

        // Back hides the app list, and so does the close-system-dialogs broadcast after the menu
        // reopened it.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.mAppListShown);

        shadowOf(home).clickMenuItem(R.id.menuitem1);
        assertTrue(home.mAppListShown);
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        TestHost.idle();
        assertFalse(home.mAppListShown);
    }

    @Test
    public void shortcutsResolveStartMoveAndClear() {
        ComponentName chrome = TestHost.installApp(CHROME, "Chrome");
        ComponentName maps = TestHost.installApp(MAPS, "Maps");
        ComponentName zeta = TestHost.installApp("com.example.zeta/.Main", "Zeta");
        PrefHomeSettings prefs = new PrefHomeSettings(app);
        // Layout type 3 is stored before the home starts; the shortcut slots below are read from
        // that layout.
        prefs.setHomeLayoutType(3);
        HomeActivity home = TestHost.startHome();
        // mShortcuts is indexed from 0, so slot n on screen is entry n - 1.
        HomeFragment fragment = (HomeFragment) home.mHomeFragment;

        // Defaults: calendar and search are not installed, maps and chrome are.
        assertNull(fragment.mShortcuts.get(0).mInfo.mComponentName);
        assertEquals(maps, fragment.mShortcuts.get(1).mInfo.mComponentName);
        assertEquals(chrome, fragment.mShortcuts.get(2).mInfo.mComponentName);
        view(home, R.id.linearlayout_home_app_shortcut_3).performClick();
        assertEquals(chrome, nextStarted().getComponent());

        // Long-press an empty slot, pick from the app list: the app lands in that slot.
        view(home, R.id.linearlayout_home_app_shortcut_5).performLongClick();
        // Item 0 of the long-press dialog opens the app list for picking; sorted by label the list
        // is Chrome, Maps, Zeta, so position 2 picks Zeta for slot 5.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        assertTrue(home.mAppListShown);
        GridView grid = home.mAppListScreen.getAppListScreenView().findViewById(R.id.gridView_app_list);
        grid.performItemClick(null, 2, 2);
        assertFalse(home.mAppListShown);
        assertEquals(zeta, prefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT5).mComponentName);

        // Drag slot 2 (maps) onto slot 3 (chrome): they swap.
        fragment = (HomeFragment) home.mHomeFragment;
        // The drag source is set directly as a PendingDrag holding the source app and its 0-based
        // index, so the drop only has to carry a clip.
        fragment.mPendingDrag = fragment.new PendingDrag(fragment.mShortcuts.get(1).mInfo, 1, false);
        fragment.mShortcuts.get(2).mIconView.dispatchDragEvent(drop("2"));
        assertEquals(chrome, prefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT2).mComponentName);
        assertEquals(maps, prefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT3).mComponentName);

        // Drag slot 3 onto an empty slot 6: it moves.
        fragment.mPendingDrag = fragment.new PendingDrag(fragment.mShortcuts.get(2).mInfo, 2, false);
        // A drop on an empty slot moves the app and leaves the source slot empty.
        fragment.mShortcuts.get(5).mIconView.dispatchDragEvent(drop("2"));
        assertNull(prefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT3).mComponentName);
        assertEquals(maps, prefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT6).mComponentName);

        // Onto the trash: cleared.
        fragment.mPendingDrag = fragment.new PendingDrag(fragment.mShortcuts.get(5).mInfo, 5, false);
        fragment.mTrashView.dispatchDragEvent(drop("2"));
        assertNull(prefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT6).mComponentName);

        // With the home-edit restriction, an empty slot's long press opens nothing.
        new PrefAdminSettings(app).setHomeEditRestriction(true);
        // The newest dialog is recorded first, so if the long press had opened a dialog, the
        // latest one would differ.
        AlertDialog before = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        view(home, R.id.linearlayout_home_app_shortcut_7).performLongClick();
        assertEquals(before, ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void appChangesRefreshListAndShortcuts() {
        ComponentName chrome = TestHost.installApp(CHROME, "Chrome");
        new PrefHomeSettings(app).setHomeLayoutType(3);
        HomeActivity home = TestHost.startHome();
        // Slot 3 (index 2) starts with the installed browser as its default.
        assertEquals(chrome, ((HomeFragment) home.mHomeFragment).mShortcuts.get(2).mInfo.mComponentName);

        LauncherApps launcherApps = app.getSystemService(LauncherApps.class);
        TestHost.installApp("com.example.alpha/.Main", "Alpha");
        // Installing alone changes nothing on screen: the shadow LauncherApps has to report the
        // package, and the refresh it causes runs once the looper idles.
        shadowOf(launcherApps).notifyPackageAdded("com.example.alpha");
        TestHost.idle();
        assertEquals(2, home.mAppListScreen.appItems.size());

        // After removal, the stored app list, the app list screen and shortcut slot 3 all drop the
        // browser.
        TestHost.uninstallApp(chrome);
        shadowOf(launcherApps).notifyPackageRemoved(chrome.getPackageName());
        TestHost.idle();
        assertEquals(1, home.mAppList.getAppList().size());
        assertEquals(1, home.mAppListScreen.appItems.size());
        assertNull(((HomeFragment) home.mHomeFragment).mShortcuts.get(2).mInfo.mComponentName);

        TestHost.installApp("com.example.work/.Main", "Work");
        // The managed-profile broadcast also reloads the list and picks up the app installed
        // without a package notice.
        app.sendBroadcast(new Intent(Intent.ACTION_MANAGED_PROFILE_ADDED));
        TestHost.idle();
        assertEquals(2, home.mAppListScreen.appItems.size());

        // With side screens off, the home page alone still follows a removed app.
        PrefHomeSettings prefs = new PrefHomeSettings(app);
        prefs.setSideScreenLeftType(0);
        prefs.setSideScreenRightType(0);
        TestHost.installApp(CHROME, "Chrome");
        // The browser is reinstalled and stored in slot 3 directly, then a fresh home starts with
        // both side screens set to 0.
        prefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT3, chrome, UserHandleCompat.myUserHandle());
        HomeFragment homeOnly = (HomeFragment) TestHost.startHome().mHomeFragment;
        assertEquals(chrome, homeOnly.mShortcuts.get(2).mInfo.mComponentName);
        TestHost.uninstallApp(chrome);
        shadowOf(launcherApps).notifyPackageRemoved(chrome.getPackageName());
        TestHost.idle();
        assertNull(homeOnly.mShortcuts.get(2).mInfo.mComponentName);
    }

    @Test
    public void managedRestrictionGivesUpHome() {
        HomeActivity home = TestHost.startHome();
        assertFalse(home.isFinishing());
        // The restriction key is set to false and the change broadcast sent, so the running home
        // finishes; a later start finishes too, so the restriction is checked on start as well as
        // on change.
        Bundle off = new Bundle();
        off.putBoolean("use_simple_home", false);
        TestHost.restrictions(off);
        app.sendBroadcast(new Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED));
        TestHost.idle();
        assertTrue(home.isFinishing());

        HomeActivity next = TestHost.startHome();
        assertTrue(next.isFinishing());
    }
}
