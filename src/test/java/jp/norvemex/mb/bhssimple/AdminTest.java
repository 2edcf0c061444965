/*
 * Drives the home activity's admin flows, permission requests and about and agreement screens
 * under Robolectric. Each test clicks menu items and dialog buttons on the running HomeActivity,
 * runs pending main-looper work through TestHost.idle, then reads the newest dialog and the stored
 * admin settings to check the outcome. setUp gives the shadow ActivityManager one task with
 * HomeActivity as base and top before the home starts, and tearDown cancels both limit tasks. The
 * helpers chain: click, pick and openAdmin each return the dialog showing after their step, so a
 * flow reads as a series of dialog hand-offs.
 */
package jp.norvemex.mb.bhssimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The admin menu, the permission requests and the about / agreement screens. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {
    private Application app;
    private HomeActivity home;
    /**
     * Reads and seeds the stored admin settings that the dialogs write, so a test can set a
     * password before opening the menu and check what was saved afterwards.
     */
    private PrefAdminSettings admin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        admin = new PrefAdminSettings(app);
        // The running-task list is faked before the activity starts, so any code that asks which
        // task is in front finds this app's HomeActivity as both base and top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, HomeActivity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        // Starting the home also issues the permission request that
        // startRequestsPermissionsAndPhoneGrantListensToCalls reads back without any further step.
        home = TestHost.startHome();
    }

    @After
    public void tearDown() {
        // Stops the home and settings limit tasks a test may have started, as
        // restrictionsAreSavedOnCloseAndHomeFollows does through the settings restriction.
        home.cancelHomeLimitTasks();
        home.cancelSettingsLimitTasks();
    }

    /**
     * Pending main-looper work runs first so that a dialog shown by a posted step is already the
     * latest one; every helper below reads the current dialog through this.
     */
    private static AlertDialog dialog() {
        TestHost.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns whatever dialog is newest after the click: the same one when the input is refused,
     * the next step's dialog, or a dismissed one when the flow closed.
     */
    private static AlertDialog click(int id) {
        dialog().findViewById(id).performClick();
        return dialog();
    }

    /**
     * Only sets the field text; the next click on the dialog's button reads it.
     */
    private static void type(int id, String text) {
        ((EditText) dialog().findViewById(id)).setText(text);
    }

    /** Opens menu item 8 and answers the password dialog when one is asked. */
    private AlertDialog openAdmin(String password) {
        // Item 8 opens the admin menu straight away when no password is stored and a password
        // dialog otherwise, so null means the caller expects no password step.
        shadowOf(home).clickMenuItem(R.id.menuitem8);
        if (password != null) {
            type(R.id.editText_menu_admin_password_input, password);
            return click(R.id.button_menu_admin_password_input_next);
        }
        return dialog();
    }

    /**
     * Clicks the list entry at that index. The entries used below are 0 home edit, 1 settings
     * edit, 2 password change, 3 password delete, 4 home release and 5 finish.
     */
    private static AlertDialog pick(AlertDialog menu, int item) {
        shadowOf(menu).clickOnItem(item);
        return dialog();
    }

    /**
     * A showing list dialog with six items is taken as the admin menu; a password, error or
     * completion dialog has no item list and fails the null check.
     */
    private static boolean isAdminMenu(AlertDialog dialog) {
        return dialog.isShowing() && shadowOf(dialog).getItems() != null
                && shadowOf(dialog).getItems().length == 6;
    }

    /**
     * With no password stored the menu opens at once; once "1234" is stored, a wrong entry shows
     * the failure dialog and the right one opens the menu.
     */
    @Test
    public void adminMenuIsGatedByThePassword() {
        assertTrue(isAdminMenu(openAdmin(null)));
        dialog().dismiss();

        admin.setAdminPass("1234");
        AlertDialog failed = openAdmin("9999");
        assertNotNull(failed.findViewById(R.id.button_menu_admin_password_failed_close));
        // Closing the failure dialog leaves no dialog showing, so dismissing it does not reach the
        // menu.
        assertFalse(click(R.id.button_menu_admin_password_failed_close).isShowing());

        assertTrue(isAdminMenu(openAdmin("1234")));
    }

    @Test
    public void restrictionsAreSavedOnCloseAndHomeFollows() {
        // The checkbox click alone saves nothing; the restriction is stored only when the dialog
        // is closed, and closing returns to the admin menu.
        AlertDialog edit = pick(openAdmin(null), 0);
        edit.findViewById(R.id.checkbox_menu_admin_home_edit_check).performClick();
        assertFalse(admin.getHomeEditRestriction());
        AlertDialog menu = click(R.id.button_menu_admin_home_edit_close);
        assertTrue(admin.getHomeEditRestriction());
        assertTrue(isAdminMenu(menu));
        // With the home-edit restriction on, the home page hides its app-list button.
        assertEquals(View.GONE, home.mHomeFragment.getView().findViewById(R.id.button_home_apps).getVisibility());

        AlertDialog settings = pick(menu, 1);
        settings.findViewById(R.id.checkbox_menu_admin_settings_edit_check).performClick();
        assertTrue(isAdminMenu(click(R.id.button_menu_admin_settings_edit_close)));
        assertTrue(admin.getSettingsRestriction());
        // The listener starts the limit tasks at once.
        assertNotNull(home.mHomeLimitTask);

        // A real options menu is created and prepared to check what the settings restriction
        // hides: items 1 and 2_1 are hidden while 2_2 stays visible.
        Menu options = new RoboMenu(home);
        home.onCreateOptionsMenu(options);
        home.onPrepareOptionsMenu(options);
        assertFalse(options.findItem(R.id.menuitem1).isVisible());
        assertFalse(options.findItem(R.id.menuitem2_1).isVisible());
        assertTrue(options.findItem(R.id.menuitem2_2).isVisible());
    }

    @Test
    public void passwordChangeConfirmsAndRestartsOnMismatch() {
        // A three-character password is refused on the first step and the same dialog stays open.
        AlertDialog change = pick(openAdmin(null), 2);
        type(R.id.editText_menu_admin_password_change_password, "123");
        assertSame(change, click(R.id.button_menu_admin_password_change_next));
        // Five characters pass to the confirmation step; a mismatched confirmation shows an error
        // dialog, and closing it restarts at the first entry field with nothing stored.
        type(R.id.editText_menu_admin_password_change_password, "12345");
        click(R.id.button_menu_admin_password_change_next);
        type(R.id.editText_menu_admin_password_change_retry_password, "12399");
        AlertDialog error = click(R.id.button_menu_admin_password_change_retry_next);
        assertNotNull(error.findViewById(R.id.button_menu_admin_password_change_error_close));
        AlertDialog again = click(R.id.button_menu_admin_password_change_error_close);
        assertNotNull(again.findViewById(R.id.editText_menu_admin_password_change_password));
        assertNull(admin.getAdminPass());

        // A matching pair completes the change: the completion dialog shows the new password, it
        // is stored, and its close button returns to the admin menu.
        type(R.id.editText_menu_admin_password_change_password, "12345");
        click(R.id.button_menu_admin_password_change_next);
        type(R.id.editText_menu_admin_password_change_retry_password, "12345");
        AlertDialog complete = click(R.id.button_menu_admin_password_change_retry_next);
        assertEquals("12345", ((TextView) complete.findViewById(
                R.id.textview_menu_admin_password_change_complete_password)).getText().toString());
        assertEquals("12345", admin.getAdminPass());
        assertTrue(isAdminMenu(click(R.id.button_menu_admin_password_change_complete_close)));
    }

    @Test
    public void passwordLengthRules() {
        AlertDialog change = pick(openAdmin(null), 2);
        // Seventeen characters are refused and sixteen accepted, so sixteen is the longest
        // password the first step takes.
        type(R.id.editText_menu_admin_password_change_password, "12345678901234567");
        assertSame(change, click(R.id.button_menu_admin_password_change_next));
        type(R.id.editText_menu_admin_password_change_password, "1234567890123456");
        AlertDialog retry = click(R.id.button_menu_admin_password_change_next);
        assertNotNull(retry.findViewById(R.id.editText_menu_admin_password_change_retry_password));
        // The confirmation has its own length check before it compares.
        type(R.id.editText_menu_admin_password_change_retry_password, "123");
        assertSame(retry, click(R.id.button_menu_admin_password_change_retry_next));
        assertTrue(retry.isShowing());
        // While the confirmation is refused, no password is stored.
        assertNull(admin.getAdminPass());
    }

    @Test
    public void deleteFinishAndReleaseHome() {
        admin.setAdminPass("1234");
        // Entry 3 deletes the stored password once yes is pressed, and its completion dialog leads
        // back to the admin menu.
        pick(openAdmin("1234"), 3);
        click(R.id.button_menu_admin_password_delete_yes);
        assertNull(admin.getAdminPass());
        AlertDialog menu = click(R.id.button_menu_admin_password_delete_complete_close);
        assertTrue(isAdminMenu(menu));

        // Entry 5 asks to finish; yes leaves no dialog showing.
        pick(menu, 5);
        assertFalse(click(R.id.button_menu_admin_finish_yes).isShowing());

        // The password was deleted above, so the menu opens without a password step. Entry 4 gives
        // up the home role: yes starts a home intent, finishes the activity and disables
        // DummyActivity's component.
        pick(openAdmin(null), 4);
        click(R.id.button_menu_admin_home_screen_yes);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(home.isFinishing());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, DummyActivity.class)));
    }

    @Test
    public void startRequestsPermissionsAndPhoneGrantListensToCalls() {
        // The request made during the home start asks for phone state, call, calendar and contacts
        // permissions, in that order.
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(3, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS),
                Arrays.asList(request.requestedPermissions));

        // PERMISSION_GRANTED is 0, so a zero-filled array grants all four; with phone state
        // granted, the activity registers a telephony listener.
        int[] granted = new int[request.requestedPermissions.length];
        home.onRequestPermissionsResult(3, request.requestedPermissions, granted);
        TelephonyManager tm = (TelephonyManager) home.mContext.getSystemService(Context.TELEPHONY_SERVICE);
        assertNotNull(shadowOf(tm).getListener());
    }

    @Test
    public void permissionRequestWithoutPhoneUsesOtherCodeAndRationale() {
        // With both phone permissions already granted and the calendar marked as needing a
        // rationale, a second home start shows the rationale dialog first. Its positive button
        // requests only calendar and contacts, under a request code other than the one used for
        // the full set.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.READ_CALENDAR, true);
        HomeActivity second = TestHost.startHome();
        AlertDialog rationale = dialog();
        assertEquals(second.getString(R.string.permission_dialog_message),
                shadowOf(rationale).getMessage().toString());
        rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(second).getLastRequestedPermission();
        assertEquals(Integer.MAX_VALUE, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_CALENDAR, Manifest.permission.READ_CONTACTS),
                Arrays.asList(request.requestedPermissions));
    }

    @Test
    public void aboutAndAgreementShowVersionAndClose() throws Exception {
        // Both screens show this header built from the installed package's version name.
        String version = "Version: "
                + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        shadowOf(home).clickMenuItem(R.id.menuitem9);
        Intent about = shadowOf(home).getNextStartedActivity();
        // The started intents are replayed into real activities so their views can be read; the
        // about screen's close button finishes it.
        MenuAppAbout aboutScreen = Robolectric.buildActivity(MenuAppAbout.class, about).setup().get();
        assertEquals(version, aboutScreen.appVersionText.getText().toString());
        aboutScreen.findViewById(R.id.button_help_close_id).performClick();
        assertTrue(aboutScreen.isFinishing());

        shadowOf(home).clickMenuItem(R.id.menuitem10);
        Intent agreement = shadowOf(home).getNextStartedActivity();
        MenuAppAgreement agreementScreen =
                Robolectric.buildActivity(MenuAppAgreement.class, agreement).setup().get();
        assertEquals(version, agreementScreen.appVersionText.getText().toString());
        assertEquals(app.getString(R.string.menu_agreement_content),
                agreementScreen.agreementMessage.getText().toString());
        // The agreement's close button finishes the screen with result code 1.
        agreementScreen.closeButton.performClick();
        assertEquals(1, shadowOf(agreementScreen).getResultCode());
        assertTrue(agreementScreen.isFinishing());
    }
}
