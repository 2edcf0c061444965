/*
 * Robolectric tests that build preset XML resource files and check how the app's preset reader
 * writes them into the admin and home preferences. Small helpers build string, bool and integer
 * entries and model-prefixed arrays, then wrap them in a resources document. For the first test
 * the plain file is passed to the transform that writes the encrypted preset into external files.
 * One test starts the home screen through the test host, one calls the reader directly on a file
 * in internal files, and one checks the update-day and update-time comparison.
 */
package jp.norvemex.mb.bhssimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import jp.norvemex.mb.bhssimple.Memo.MemoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The preset file and the parser's range and format checks. */
@RunWith(RobolectricTestRunner.class)
public class PresetTest {
    /**
     * Flattened package/class form; ComponentName.unflattenFromString parses it both to install
     * the launcher activity and to compare shortcut targets.
     */
    private static final String MAIL = "com.example.mail/com.example.mail.Inbox";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds one named entry such as an integer element named theme_no holding 2, followed by a
     * newline; callers add the model prefix to the name themselves when a key needs it.
     */
    private static String value(String tag, String name, String text) {
        return "<" + tag + " name=\"" + name + "\">" + text + "</" + tag + ">\n";
    }

    private static String array(String tag, String name, String... items) {
        // Array names get the device model prepended here, so callers pass only the suffix
        // beginning with an underscore; each item becomes its own item element.
        StringBuilder sb = new StringBuilder("<" + tag + " name=\"" + Build.MODEL + name + "\">");
        for (String item : items) {
            sb.append("<item>").append(item).append("</item>");
        }
        return sb.append("</").append(tag).append(">\n").toString();
    }

    private static File write(File file, String body) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The body is wrapped in an XML declaration and a resources root and written as UTF-8,
            // replacing any earlier content of the file.
            out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n" + body
                    + "</resources>\n").getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    /** Encrypts a plain preset and drops it where the app looks for it. */
    private File drop(String body) throws Exception {
        File plain = write(new File(app.getCacheDir(), "plain.xml"), body);
        File preset = new File(app.getExternalFilesDir(null), "bhs.xml");
        // The test stops here unless the transform reports success; with true as the first
        // argument, the output is the form checked below to no longer hold the password in
        // readable text.
        assertTrue(PresetXmlSetting.transformFile(true, plain.getPath(), preset.getPath()));
        return preset;
    }

    @Test
    public void presetFileIsAppliedOnceOnStart() throws Exception {
        // The mail activity is installed before the preset is applied, so the shortcut and button
        // entries that name it have an installed target.
        TestHost.installApp(MAIL, "Mail");
        String body = value("string", "update_day", "2024/05/01")
                + value("string", "update_time", "10:30")
                + value("string", "password", "2468")
                + value("bool", "homeedit_authority", "true")
                + value("bool", "settings_authority", "false")
                + value("integer", "theme_no", "2")
                + value("integer", "layout_no", "3")
                + value("integer", "left_screen_no", "5")
                + value("integer", "right_screen_no", "4")
                + array("string-array", "_simple_app_package_name", "com.example.mail")
                + array("string-array", "_simple_app_activity_name", "com.example.mail.Inbox")
                + array("integer-array", "_simple_app_show_no", "3")
                + value("string", Build.MODEL + "_simple_button1_name", "Mail")
                + value("integer", Build.MODEL + "_simple_button1_icon", "12")
                + value("bool", Build.MODEL + "_simple_button1_chooser_flag", "true")
                + array("string-array", "_simple_button1_package_name", "com.example.mail")
                + array("string-array", "_simple_button1_activity_name", "com.example.mail.Inbox");
        File preset = drop(body);
        assertFalse(new String(java.nio.file.Files.readAllBytes(preset.toPath())).contains("2468"));

        HomeActivity home = TestHost.startHome();
        // Starting home is expected to apply the preset and delete the file, so it cannot be
        // applied twice.
        assertFalse(preset.exists());
        PrefAdminSettings admin = new PrefAdminSettings(app);
        PrefHomeSettings prefs = new PrefHomeSettings(app);
        assertEquals("2468", admin.getAdminPass());
        assertTrue(admin.getHomeEditRestriction());
        assertFalse(admin.getSettingsRestriction());
        assertEquals(2, prefs.getHomeTheme());
        assertEquals(3, prefs.getHomeLayoutType());
        // Side screen numbers 5 and 4 are expected to give the memo page on the left and the
        // calendar page on the right.
        assertTrue(home.mLeftFragment instanceof MemoFragment);
        assertTrue(home.mRightFragment instanceof CalendarFragment);
        assertEquals(ComponentName.unflattenFromString(MAIL),
                prefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT3).mComponentName);
        assertNull(prefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT1).mComponentName);
        assertEquals("Mail", prefs.getSimpleButtonName(0));
        assertEquals(12, prefs.getSimpleButtonIconNo(0));
        assertTrue(prefs.getSimpleButtonChooserFlag(0));
        assertEquals(ComponentName.unflattenFromString(MAIL),
                prefs.getSimpleButtonApps(0).get(0).mComponentName);

        // The same update day and time again: the file is consumed, nothing changes.
        prefs.setHomeTheme(3);
        // Only the password differs; since the update day and time equal the stored ones, the file
        // is deleted unread and theme 3, set just before, survives.
        preset = drop(body.replace("2468", "1357"));
        TestHost.startHome();
        assertFalse(preset.exists());
        assertEquals(3, prefs.getHomeTheme());
        assertEquals("2468", admin.getAdminPass());
    }

    @Test
    public void parserKeepsDefaultsForBadValues() throws Exception {
        PrefAdminSettings admin = new PrefAdminSettings(app);
        PrefHomeSettings prefs = new PrefHomeSettings(app);
        admin.setAdminPass("9999");
        prefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT1,
                ComponentName.unflattenFromString(MAIL), null);
        // Written unencrypted into internal files and handed to readPresetXml directly, without
        // starting home.
        write(new File(app.getFilesDir(), "bhs.xml"),
                value("string", "update_day", "2024/06/01")
                + value("string", "update_time", "08:00")
                + value("string", "password", "12ab")
                + value("integer", "theme_no", "x")
                + value("integer", "layout_no", "1")
                + value("integer", "left_screen_no", "0")
                + value("integer", "right_screen_no", "3")
                // 13 is no slot: the shortcut lists no longer pair up
                + array("string-array", "_simple_app_package_name", "com.example.mail")
                + array("string-array", "_simple_app_activity_name", "com.example.mail.Inbox")
                + array("integer-array", "_simple_app_show_no", "13")
                + value("string", Build.MODEL + "_simple_button1_name", "One")
                + value("integer", Build.MODEL + "_simple_button1_icon", "21")
                + value("string", "other_model_simple_button2_name", "Two"));
        PresetXmlSetting.readPresetXml(app);

        assertEquals("2024/06/01", admin.getUpdateDay());
        assertEquals("08:00", admin.getUpdateTime());
        // A password containing letters is rejected, and the previously stored one is cleared
        // rather than kept.
        assertNull(admin.getAdminPass());
        // Theme x is not a number and layout 1 is not accepted, so both end at the values 1 and 2
        // asserted here.
        assertEquals(1, prefs.getHomeTheme());
        assertEquals(2, prefs.getHomeLayoutType());
        // One side page alone gets the other side's default.
        assertEquals(4, prefs.getSideScreenLeftType());
        // Left 0 is rejected, and the right value 3 is not kept either: the sides end at 4 and 1.
        assertEquals(1, prefs.getSideScreenRightType());
        // Because the arrays no longer pair up, the shortcut stored before the read is removed,
        // not kept.
        assertNull(prefs.readString("pref_key_home_app_shortcut_1"));
        // Only the name carrying this device's model prefix is read; the entry under another model
        // leaves button two empty.
        assertEquals(Arrays.asList("One", ""), Arrays.asList(prefs.getSimpleButtonName(0),
                prefs.getSimpleButtonName(1)));
        // Icon 21 is rejected, leaving 0.
        assertEquals(0, prefs.getSimpleButtonIconNo(0));

        // A file that breaks off leaves every setting as it was.
        admin.setAdminPass("9999");
        // The password element lacks its closing bracket, so the document is malformed; even the
        // update day written before the break must not be stored.
        write(new File(app.getFilesDir(), "bhs.xml"), value("string", "update_day", "2024/07/01")
                + "<string name=\"password\">1234</string");
        PresetXmlSetting.readPresetXml(app);
        assertEquals("9999", admin.getAdminPass());
        assertEquals("2024/06/01", admin.getUpdateDay());
    }

    @Test
    public void updateCheckComparesDayAndTime() throws Exception {
        PrefAdminSettings admin = new PrefAdminSettings(app);
        admin.setUpdateDay("2024/05/01");
        admin.setUpdateTime("10:30");
        File file = new File(app.getCacheDir(), "check.xml");
        write(file, value("string", "update_day", "2024/05/01") + value("string", "update_time", "10:30"));
        // Day and time equal to the stored ones mean no change.
        assertFalse(PresetXmlSetting.isPresetChanged(app, file));
        write(file, value("string", "update_day", "2024/05/01") + value("string", "update_time", "10:31"));
        // One minute later in the update time counts as a change.
        assertTrue(PresetXmlSetting.isPresetChanged(app, file));
        // Without an update time the file is never taken.
        write(file, value("string", "update_day", "2030/01/01"));
        assertFalse(PresetXmlSetting.isPresetChanged(app, file));
    }
}
