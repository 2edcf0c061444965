/*
 * Tests the app's limit handling under Robolectric: the settings restriction that makes the home
 * activity run poll tasks, the BHS_ACTION_LIMIT broadcasts handled by BhsLimitReceiver, the limit
 * screen's dialog, and the per-poll rules of each limit task. The tests set device state through
 * the shadowed package and activity managers. setUp registers a second HOME-capable launcher but
 * keeps this app as the preferred home, and top or foreground choose what the tasks see running.
 * Task loops run in the test thread and are ended by interrupting it, so a test can check one
 * poll, or one poll plus its quick recheck, on its own. tearDown cancels every task and clears the
 * receiver's static task fields, because statics outlive a single test.
 */
package jp.norvemex.mb.bhssimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The settings restriction, the limit broadcasts, the limit screen and the poll rules of the
 * limit tasks.
 */
@RunWith(RobolectricTestRunner.class)
public class LimitTest {
    /**
     * Package of the competing launcher that setUp registers as a second HOME activity.
     */
    private static final String LAUNCHER = "com.example.launcher";
    /**
     * Package treated as BHS. Its Home activity is registered and preferred only in the tests that
     * need BHS as the default home.
     */
    private static final String BHS = "jp.norvemex.mb.bhs";
    private static final String ME = "jp.norvemex.mb.bhssimple";

    private Application app;
    /**
     * Build.MODEL as it was before the test. tearDown restores it because
     * systemAuthorityModelRunsTheLVariants overwrites the static field.
     */
    private String model;
    /**
     * Set only by tests that start HomeActivity, so tearDown can cancel the limit tasks that
     * activity owns; null in every other test.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        model = Build.MODEL;
        // Another launcher is installed; this app stays the chosen home.
        homeActivity(new ComponentName(LAUNCHER, LAUNCHER + ".Main"));
        // Making this app the preferred HOME keeps it the chosen home. The extra launcher then
        // exists only to be detected when it comes to the top.
        prefer(new ComponentName(app, HomeActivity.class));
        // The running task starts as this app's own HomeActivity, so no limit rule fires until a
        // test puts something else on top.
        top(ME, ME, HomeActivity.class.getName());
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.class, "MODEL", model);
        // home stays null in tests that never start HomeActivity.
        if (home != null) {
            home.cancelHomeLimitTasks();
            home.cancelSettingsLimitTasks();
        }
        // The receiver keeps its tasks in static fields, so a task left running or still
        // referenced would carry over into the next test.
        for (AsyncTask<?, ?, ?> t : new AsyncTask<?, ?, ?>[] {BhsLimitReceiver.homeDisplayTask,
                BhsLimitReceiver.settingsDisplayTask, BhsLimitReceiver.wallpaperDisplayTask}) {
            if (t != null) {
                t.cancel(true);
            }
        }
        BhsLimitReceiver.homeDisplayTask = null;
        BhsLimitReceiver.settingsDisplayTask = null;
        BhsLimitReceiver.wallpaperDisplayTask = null;
    }

    /**
     * Registers cn with the MAIN, HOME and DEFAULT filter that a launcher declares, so package
     * manager lookups of home activities find it.
     */
    private void homeActivity(ComponentName cn) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(cn);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    /**
     * Adds a preferred-activity entry for the HOME filter. The shadowed package manager reports
     * this entry as the default home.
     */
    private void prefer(ComponentName cn) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ((ShadowApplicationPackageManager) Shadow.extract(app.getPackageManager()))
                .addPreferredActivity(filter, IntentFilter.MATCH_CATEGORY_EMPTY, null, cn);
    }

    /** The running task on top: its base package and its top activity. */
    private void top(String basePkg, String topPkg, String topClass) {
        // Replaces the whole running-task list with this one task. basePkg and topPkg differ when
        // a foreign activity, such as a settings screen, runs inside another package's task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(basePkg, basePkg + ".Main");
        task.topActivity = new ComponentName(topPkg, topClass);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /**
     * Replaces the running process list with one foreground process named pkg. The L task variants
     * read this list, as lTasksReadTheForegroundProcess shows.
     */
    private void foreground(String pkg) {
        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[] {pkg});
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /** Runs exactly one poll of a task loop: the interrupt ends it at its first sleep. */
    private static void onePoll(Runnable poll) {
        // Setting the interrupt flag before the poll makes the loop's first Thread.sleep throw at
        // once, which ends the loop after exactly one pass.
        Thread.currentThread().interrupt();
        poll.run();
        // Clears the flag if the loop returned without ever sleeping, so it cannot break later
        // waits in this thread.
        Thread.interrupted();
        // Lets work the poll posted to the main looper run, such as starting the limit screen,
        // before the caller checks for it.
        TestHost.idle();
    }

    /**
     * Runs a home task's loop in this thread: once a poll has armed the quick recheck, change runs
     * before the next poll, and the loop ends at the sleep of the poll after that. Each poll starts
     * by asking for the package manager, which is where this steps in.
     */
    private LimitHomeDisplayTask recheck(Runnable change) {
        // One-element arrays let the anonymous ContextWrapper read the task and set the flag,
        // because locals captured by an inner class must be effectively final.
        LimitHomeDisplayTask[] task = new LimitHomeDisplayTask[1];
        boolean[] rechecked = new boolean[1];
        task[0] = new LimitHomeDisplayTask(new ContextWrapper(app) {
            @Override
            public PackageManager getPackageManager() {
                // On the poll after the recheck, this interrupt makes that poll's sleep throw,
                // which ends the loop.
                if (rechecked[0]) {
                    Thread.currentThread().interrupt();
                } else if (task[0].armed) {
                    change.run();
                    rechecked[0] = true;
                }
                return super.getPackageManager();
            }
        });
        // Runs the loop in this thread. It returns only after the interrupt ends it.
        task[0].doInBackground();
        Thread.interrupted();
        // Confirms that change actually ran before the loop ended.
        assertTrue(rechecked[0]);
        return task[0];
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition every 5 ms for up to 10 seconds. It is used where a task runs on
        // its own thread and its effect arrives asynchronously.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** The MESSAGE of the next limit screen started, or null when none was. */
    private String limitMessage() {
        // Runs posted main-thread work first, so any screen the task has requested has already
        // been started.
        TestHost.idle();
        Intent intent;
        // Consumes started intents in order and drops those that are not LimitDisplayActivity.
        // Each call therefore sees only screens started since the previous call.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(LimitDisplayActivity.class.getName())) {
                return intent.getStringExtra("MESSAGE");
            }
        }
        return null;
    }

    /**
     * Each pass of await consumes whatever limitMessage has read, and the wait ends once a screen
     * with the expected text has been started.
     */
    private void awaitLimitMessage(int id) throws InterruptedException {
        String expected = app.getString(id);
        await(() -> expected.equals(limitMessage()));
    }

    @Test
    public void settingsRestrictionRunsLimitTasksWhileHome() throws Exception {
        new PrefAdminSettings(app).setSettingsRestriction(true);
        // Another launcher is on top before HomeActivity starts, so the home task sees it on its
        // first polls.
        top(LAUNCHER, LAUNCHER, LAUNCHER + ".Main");
        // With the restriction on, starting home creates both limit tasks.
        home = TestHost.startHome();
        assertNotNull(home.mHomeLimitTask);
        assertNotNull(home.mSettingsLimitTask);
        // Another launcher on two polls in a row.
        awaitLimitMessage(R.string.limit_home_message);

        // A settings screen outside this app's task.
        top("com.android.settings", "com.android.settings", "com.android.settings.SubSettings");
        awaitLimitMessage(R.string.limit_settings_message);

        // Screen off cancels both tasks and clears the fields. Screen on creates them again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TestHost.idle();
        assertNull(home.mHomeLimitTask);
        assertNull(home.mSettingsLimitTask);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestHost.idle();
        assertNotNull(home.mHomeLimitTask);
        assertNotNull(home.mSettingsLimitTask);

        // With the restriction on, menu item 2_2 opens the simple settings list.
        shadowOf(home).clickMenuItem(R.id.menuitem2_2);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SimpleSettingListActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void systemAuthorityModelRunsTheLVariants() {
        // With this model value, home creates the L task variants, which read the foreground
        // process. The field is set through reflection and restored in tearDown.
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Nexus 5");
        new PrefAdminSettings(app).setSettingsRestriction(true);
        // This app is the foreground process, so the L tasks find nothing to block while home
        // starts.
        foreground(ME);
        home = TestHost.startHome();
        assertNotNull(home.mHomeLimitLTask);
        assertNotNull(home.mSettingsLimitLTask);
        assertNull(home.mHomeLimitTask);
        assertNull(home.mSettingsLimitTask);
    }

    @Test
    public void simpleSettingListStartsSettingsInThisTask() {
        SimpleSettingListActivity list = Robolectric.setupActivity(SimpleSettingListActivity.class);
        // Five settings entries. Position 0 starts Wi-Fi settings.
        assertEquals(5, list.getListAdapter().getCount());
        list.getListView().performItemClick(null, 0, 0);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, started.getAction());
        // The intent has no NEW_TASK flag, so the settings screen opens in this app's task.
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);

        // The settings task lets a settings screen in this app's task through.
        new PrefAdminSettings(app).setSettingsRestriction(true);
        // A settings activity is on top, but the task's base is this app, so the settings task
        // lets it through.
        top(ME, "com.android.settings", "com.android.settings.Settings$WifiSettingsActivity");
        onePoll(new LimitSettingsDisplayTask(app)::doInBackground);
        assertNull(limitMessage());

        // checkActivities(true) makes starting an activity that nothing resolves throw. Item 4
        // therefore takes the failure path and shows the launch-failed toast.
        shadowOf(app).checkActivities(true);
        list.getListView().performItemClick(null, 4, 4);
        assertEquals(app.getString(R.string.menu_simple_setting_toast_launch_failed),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void limitScreenShowsMessageSwallowsBackAndClosesOnOk() {
        Intent intent = new Intent(app, LimitDisplayActivity.class).putExtra("MESSAGE", "Blocked here");
        LimitDisplayActivity activity =
                Robolectric.buildActivity(LimitDisplayActivity.class, intent).setup().get();
        TestHost.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Blocked here", shadowOf(dialog).getMessage().toString());

        // Back is consumed by both the activity and the dialog: the dialog stays shown and the
        // activity does not finish.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        // Only the positive button dismisses the dialog and finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    /**
     * Maps a LimitType to the receiver field that holds its task. Any other type falls through to
     * the wallpaper task.
     */
    private static AsyncTask<?, ?, ?> held(String type) {
        switch (type) {
            case "updateLimitHomeDisplay": return BhsLimitReceiver.homeDisplayTask;
            case "updateLimitSettingsDisplay": return BhsLimitReceiver.settingsDisplayTask;
            default: return BhsLimitReceiver.wallpaperDisplayTask;
        }
    }

    /**
     * Sends the limit broadcast with a LimitType extra. LimitStartFlag true starts the task for
     * that type and false cancels it.
     */
    private void limitBroadcast(String type, boolean start) {
        app.sendBroadcast(new Intent("jp.norvemex.mb.bhs.BHS_ACTION_LIMIT")
                .putExtra("LimitType", type).putExtra("LimitStartFlag", start));
        TestHost.idle();
    }

    /**
     * Counts sent broadcasts whose LimitType is the given type plus "Booted". The test expects one
     * such reply per started task, not one per start request.
     */
    private int booted(String type) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ((type + "Booted").equals(i.getStringExtra("LimitType"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void bhsBroadcastsStartAndCancelTheLimitTasks() throws Exception {
        // BHS becomes the preferred home and its Home activity is on top, the state in which the
        // receiver's tasks keep running.
        ComponentName bhsHome = new ComponentName(BHS, BHS + ".Home");
        homeActivity(bhsHome);
        prefer(bhsHome);
        top(BHS, BHS, BHS + ".Home");
        for (String type : new String[] {"updateLimitHomeDisplay", "updateLimitSettingsDisplay",
                "updateLimitWallpaperDisplay"}) {
            limitBroadcast(type, true);
            AsyncTask<?, ?, ?> task = held(type);
            assertNotNull(type, task);
            assertFalse(task.isCancelled());
            // A second start while the task runs keeps the same task and sends no second Booted
            // reply.
            limitBroadcast(type, true);
            assertSame(task, held(type));
            assertEquals(1, booted(type));

            // Stop cancels the task and clears the field.
            limitBroadcast(type, false);
            assertNull(held(type));
            assertTrue(task.isCancelled());
        }

        // A task stops itself once BHS is no longer the default home.
        limitBroadcast("updateLimitHomeDisplay", true);
        AsyncTask<?, ?, ?> task = BhsLimitReceiver.homeDisplayTask;
        // Removing BHS's Home activity ends its role as default home. The task notices this on a
        // later poll on its own thread, hence the await.
        shadowOf(app.getPackageManager()).removeActivity(bhsHome);
        await(task::isCancelled);
    }

    @Test
    public void homeTaskStreakAndExceptions() throws Exception {
        new PrefAdminSettings(app).setSettingsRestriction(true);
        LimitHomeDisplayTask task = new LimitHomeDisplayTask(app);

        // A first launcher hit arms a quick recheck but shows nothing yet.
        top(LAUNCHER, LAUNCHER, LAUNCHER + ".Main");
        // One poll with a launcher on top sets streak to 1 and arms the quick recheck. A single
        // hit shows no screen.
        onePoll(task::doInBackground);
        assertEquals(1, task.streak);
        assertTrue(task.armed);
        assertNull(limitMessage());

        // A home switcher without a HOME activity is blocked at once.
        top("jp.co.sharp.android.shhomeswitcher", "jp.co.sharp.android.shhomeswitcher", "x.Switch");
        onePoll(task::doInBackground);
        assertEquals(app.getString(R.string.limit_home_message), limitMessage());

        // A miss on the quick recheck resets the streak.
        top(LAUNCHER, LAUNCHER, LAUNCHER + ".Main");
        // During the recheck this app is back on top, so the second poll misses: streak returns to
        // 0 and the recheck is disarmed.
        LimitHomeDisplayTask missed = recheck(() -> top(ME, ME, HomeActivity.class.getName()));
        assertEquals(0, missed.streak);
        assertFalse(missed.armed);
        assertNull(limitMessage());

        // Google's non-launcher screens are let through on the second hit.
        homeActivity(new ComponentName("com.google.android.googlequicksearchbox",
                "com.google.android.launcher.GEL"));
        // The package must answer HOME for the first poll to count a hit and arm the recheck,
        // which recheck asserts. The change is empty, so the second poll sees the same search
        // screen and still shows nothing.
        top("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox",
                "com.google.android.apps.search.SearchActivity");
        recheck(() -> { });
        assertNull(limitMessage());

        // Without the restriction the task cancels itself.
        new PrefAdminSettings(app).setSettingsRestriction(false);
        // The task cancels itself inside doInBackground, so isCancelled is already true after one
        // poll.
        onePoll(task::doInBackground);
        assertTrue(task.isCancelled());
    }

    @Test
    public void settingsTaskBlocksSettingsExceptLockScreensAndOwnTask() {
        new PrefAdminSettings(app).setSettingsRestriction(true);
        LimitSettingsDisplayTask task = new LimitSettingsDisplayTask(app);
        String settings = "com.android.settings";

        // A lock-screen setup activity in the settings package passes.
        top(settings, settings, "com.android.settings.ChooseLockGeneric");
        onePoll(task::doInBackground);
        assertNull(limitMessage());
        // A settings screen inside this app's task passes.
        top(ME, settings, "com.android.settings.SubSettings");
        onePoll(task::doInBackground);
        assertNull(limitMessage());
        // The same screen in its own task is blocked.
        top(settings, settings, "com.android.settings.SubSettings");
        onePoll(task::doInBackground);
        assertEquals(app.getString(R.string.limit_settings_message), limitMessage());
        // Network settings from the phone package are blocked too, so the rule covers more than
        // the settings package.
        top("com.android.phone", "com.android.phone", "com.android.phone.MobileNetworkSettings");
        onePoll(task::doInBackground);
        assertEquals(app.getString(R.string.limit_settings_message), limitMessage());
    }

    @Test
    public void lTasksReadTheForegroundProcess() {
        new PrefAdminSettings(app).setSettingsRestriction(true);
        // Settings in the foreground while the top task is not settings.
        foreground("com.android.settings");
        // The L settings task uses a message distinct from the one the non-L task shows.
        onePoll(new LimitSettingsDisplayLTask(app)::doInBackground);
        assertEquals(app.getString(R.string.limit_settings_l_message), limitMessage());

        LimitHomeDisplayLTask home = new LimitHomeDisplayLTask(app);
        foreground(LAUNCHER);
        // A launcher in the foreground counts as a first hit only.
        onePoll(home::doInBackground);
        assertEquals(1, home.streak);
        assertNull(limitMessage());
        // With the streak at 1, this poll shows the L home message.
        foreground("jp.kyocera.kcmodechanger");
        onePoll(home::doInBackground);
        assertEquals(app.getString(R.string.limit_home_l_message), limitMessage());

        // A launcher that has left the foreground by the quick recheck is not counted again.
        foreground(LAUNCHER);
        // Uses the same technique as recheck. Once armed, the process list is replaced by this app
        // in a cached state before the recheck poll, and the poll after that is interrupted.
        boolean[] gone = new boolean[1];
        LimitHomeDisplayLTask[] left = new LimitHomeDisplayLTask[1];
        left[0] = new LimitHomeDisplayLTask(new ContextWrapper(app) {
            @Override
            public PackageManager getPackageManager() {
                if (gone[0]) {
                    Thread.currentThread().interrupt();
                } else if (left[0].armed) {
                    ActivityManager.RunningAppProcessInfo mine =
                            new ActivityManager.RunningAppProcessInfo(ME, 1, new String[] {ME});
                    mine.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
                    shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                            .setProcesses(Collections.singletonList(mine));
                    gone[0] = true;
                }
                return super.getPackageManager();
            }
        });
        left[0].doInBackground();
        Thread.interrupted();
        assertTrue(gone[0]);
        assertNull(limitMessage());
    }

    @Test
    public void bhsTasksLetPickersFromElsewhereThrough() throws Exception {
        ComponentName bhsHome = new ComponentName(BHS, BHS + ".Home");
        homeActivity(bhsHome);
        prefer(bhsHome);
        LimitHomeDisplayBhsTask homeTask = new LimitHomeDisplayBhsTask(app);
        String photos = "com.google.android.apps.photos";
        String picker = "com.google.android.apps.photos.picker.external.ExternalPickerActivity";

        // The limit screen itself never counts as a launcher hit.
        top(ME, ME, LimitDisplayActivity.class.getName());
        // With the limit screen itself on top, the streak stays at 0.
        onePoll(homeTask::doInBackground);
        assertEquals(0, homeTask.streak);
        // An image picker is limited only when BHS or settings opened it.
        assertFalse(homeTask.isWallpaperChooser("com.example.gallery", photos, picker));
        TestHost.idle();
        // The picker opened from a gallery returns false and starts no limit screen.
        assertNull(limitMessage());
        // With BHS as the caller, the same picker still returns false, yet the limit screen is
        // started.
        assertFalse(homeTask.isWallpaperChooser(BHS, photos, picker));
        TestHost.idle();
        assertEquals(app.getString(R.string.limit_home_bhs_message), limitMessage());

        // The wallpaper task needs the picker on two polls in a row.
        LimitWallpaperDisplayBhsTask wallpaper = new LimitWallpaperDisplayBhsTask(app);
        top(BHS, photos, picker);
        // The first poll sees the picker, counts one match and shows nothing.
        onePoll(wallpaper::doInBackground);
        assertEquals(1, wallpaper.mMatchCount);
        assertNull(limitMessage());
        // The loop runs on its own thread so it can keep polling until the second match.
        // awaitLimitMessage waits for the screen, and the interrupt then ends the loop.
        Thread loop = new Thread(wallpaper::doInBackground);
        loop.start();
        awaitLimitMessage(R.string.limit_wallpaper_bhs_message);
        loop.interrupt();
        loop.join();
    }
}
