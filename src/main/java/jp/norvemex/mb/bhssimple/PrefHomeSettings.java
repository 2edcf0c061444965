/*
 * Stores and reads the home screen's settings in the private SharedPreferences file
 * "pref_home_settings". It covers twelve app-shortcut slots, six "simple buttons" (default type,
 * name, icon number, chooser flag and a list of apps), the layout and theme choices, and the left
 * and right side-screen types. Reads fall back to built-in defaults and fold out-of-range stored
 * values into a valid one. Shortcut and button apps are kept as component strings plus user serial
 * numbers, and resolved against launcher activities for that user when read. Every method goes
 * through the shared `context` and `prefs` fields, which the Context constructor fills.
 */
package jp.norvemex.mb.bhssimple;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.norvemex.mb.bhssimple.compat.LauncherActivityInfoCompat;
import jp.norvemex.mb.bhssimple.compat.LauncherAppsCompat;
import jp.norvemex.mb.bhssimple.compat.UserHandleCompat;
import jp.norvemex.mb.bhssimple.compat.UserManagerCompat;

import org.json.JSONArray;
import org.json.JSONException;

public class PrefHomeSettings {

    /**
     * Built-in default types for the six simple buttons, indexed by button number through
     * defaultTypeOf. USER (0) means no built-in choice and is also what unknown button numbers
     * get.
     */
    public static final int DEF_DEFAULT_TYPE_USER = 0;
    public static final int DEF_DEFAULT_TYPE_PHONE = 1;
    public static final int DEF_DEFAULT_TYPE_MAIL = 2;
    public static final int DEF_DEFAULT_TYPE_CONTACTS = 3;
    public static final int DEF_DEFAULT_TYPE_BROWSER = 4;
    public static final int DEF_DEFAULT_TYPE_CALENDAR = 5;
    public static final int DEF_DEFAULT_TYPE_MAP = 6;

    /**
     * Each slot pairs the key that holds a flattened ComponentName string with the key that holds
     * the owning user's serial number. defaultComponent() is used only while the first key has
     * never been written.
     */
    public enum HomeShortcut {
        SHORTCUT1("pref_key_home_app_shortcut_1",
                "pref_key_home_app_shortcut_user_1") {
            @Override
            public String defaultComponent() {
                // set default
                String defaultComponent;
                // Picks the calendar component by exact Build.MODEL match: two listed model groups
                // get their own calendar component, and every other model gets the third. A "/."
                // form such as the one below is expanded by ComponentName.unflattenFromString,
                // which resolves a leading dot against the package name.
                if (android.os.Build.MODEL.equals("404KC")
                        || android.os.Build.MODEL.equals("402SO")
                        || android.os.Build.MODEL.equals("501SO")
                        || android.os.Build.MODEL.equals("M305")) {
                    defaultComponent = "com.android.calendar/.LaunchActivity";
                }
                else if (android.os.Build.MODEL.equals("BLA-L09")
                        || android.os.Build.MODEL.equals("704HW")) {
                    defaultComponent = "com.android.calendar/com.android.calendar.AllInOneActivity";
                } else {
                    defaultComponent = "com.google.android.calendar/com.android.calendar.AllInOneActivity";
                }
                return defaultComponent;
            }
        },
        SHORTCUT2("pref_key_home_app_shortcut_2",
                "pref_key_home_app_shortcut_user_2") {
            @Override
            public String defaultComponent() {
                // set default
                return "com.google.android.apps.maps/com.google.android.maps.MapsActivity";
            }
        },
        SHORTCUT3("pref_key_home_app_shortcut_3",
                "pref_key_home_app_shortcut_user_3") {
            @Override
            public String defaultComponent() {
                // set default
                return "com.android.chrome/com.google.android.apps.chrome.Main";
            }
        },
        SHORTCUT4("pref_key_home_app_shortcut_4",
                "pref_key_home_app_shortcut_user_4") {
            @Override
            public String defaultComponent() {
                // set default
                return "com.google.android.googlequicksearchbox/.SearchActivity";
            }
        },
        /**
         * Slots 5 to 12 have no default. An empty string has no '/' separator, so
         * unflattenFromString returns null and getAppShortcut resets the slot.
         */
        SHORTCUT5("pref_key_home_app_shortcut_5",
                "pref_key_home_app_shortcut_user_5") {
            @Override
            public String defaultComponent() {
                return "";
            }
        },
        SHORTCUT6("pref_key_home_app_shortcut_6",
                "pref_key_home_app_shortcut_user_6") {
            @Override
            public String defaultComponent() {
                return "";
            }
        },
        SHORTCUT7("pref_key_home_app_shortcut_7",
                "pref_key_home_app_shortcut_user_7") {
            @Override
            public String defaultComponent() {
                return "";
            }
        },
        SHORTCUT8("pref_key_home_app_shortcut_8",
                "pref_key_home_app_shortcut_user_8") {
            @Override
            public String defaultComponent() {
                return "";
            }
        },
        SHORTCUT9("pref_key_home_app_shortcut_9",
                "pref_key_home_app_shortcut_user_9") {
            @Override
            public String defaultComponent() {
                return "";
            }
        },
        SHORTCUT10("pref_key_home_app_shortcut_10",
                "pref_key_home_app_shortcut_user_10") {
            @Override
            public String defaultComponent() {
                return "";
            }
        },
        SHORTCUT11("pref_key_home_app_shortcut_11",
                "pref_key_home_app_shortcut_user_11") {
            @Override
            public String defaultComponent() {
                return "";
            }
        },
        SHORTCUT12("pref_key_home_app_shortcut_12",
                "pref_key_home_app_shortcut_user_12") {
            @Override
            public String defaultComponent() {
                return "";
            }
        };

        /**
         * Set once by the enum constructor. The getters return these same strings, which
         * removeAppShortcut repeats literally.
         */
        public String key;
        public String userKey;

        public String getKey() {
            return key;
        }

        public String getUserKey() {
            return userKey;
        }

        private HomeShortcut(String key, String userKey) {
            this.key = key;
            this.userKey = userKey;
        }

        public abstract String defaultComponent();
    }

    /**
     * Both are filled by PrefHomeSettings(Context). Every read and write uses prefs, and shortcut
     * and app resolution also use context.
     */
    public Context context;
    public SharedPreferences prefs;

    /**
     * Leaves context and prefs null, so a caller must assign both public fields before calling any
     * other method.
     */
    public PrefHomeSettings() {}

    /**
     * Maps a button index to its built-in default type, for example 4 -> CALENDAR (5) and 5 -> MAP
     * (6). Any index outside 0..5 is logged and yields USER (0).
     */
    public final int defaultTypeOf(
            int buttonNo /* 0 - 5 */) {
        int type = DEF_DEFAULT_TYPE_USER;

        switch (buttonNo) {
            case 0: {
                type = DEF_DEFAULT_TYPE_PHONE;
                break;
            }

            case 1: {
                type = DEF_DEFAULT_TYPE_MAIL;
                break;
            }

            case 2: {
                type = DEF_DEFAULT_TYPE_CONTACTS;
                break;
            }

            case 3: {
                type = DEF_DEFAULT_TYPE_BROWSER;
                break;
            }

            case 4: {
                type = DEF_DEFAULT_TYPE_CALENDAR;
                break;
            }

            case 5: {
                type = DEF_DEFAULT_TYPE_MAP;
                break;
            }

            default:
                Log.e("BHSSimple", "Unknown default type for button no: "
                        + buttonNo);
                break;
        }
        return type;
    }

    /**
     * A missing key reads as false. The contains check only decides whether getBoolean is
     * consulted at all.
     */
    public final boolean readBoolean(String key) {
        boolean ret = false;
        if (prefs.contains(key)) {
            ret = prefs.getBoolean(key, false);
        }
        return ret;
    }

    /**
     * Returns an empty key string after logging for indexes outside 0..5. Getters and setters that
     * use it then work on that empty key.
     */
    public final String defaultTypeKey(int buttonNo) {
        String key = "";
        switch (buttonNo) {
            case 0: {
                key = "pref_key_simple_button_1_default_type";
                break;
            }

            case 1: {
                key = "pref_key_simple_button_2_default_type";
                break;
            }

            case 2: {
                key = "pref_key_simple_button_3_default_type";
                break;
            }

            case 3: {
                key = "pref_key_simple_button_4_default_type";
                break;
            }

            case 4: {
                key = "pref_key_simple_button_5_default_type";
                break;
            }

            case 5: {
                key = "pref_key_simple_button_6_default_type";
                break;
            }

            default:
                Log.e("BHSSimple", "Unknown Button No: " + buttonNo);
                break;
        }
        return key;
    }

    /**
     * Same index-to-key scheme as defaultTypeKey: an out-of-range index logs and returns an empty
     * string.
     */
    public final String buttonNameKey(int buttonNo) {
        String key = "";
        switch (buttonNo) {
            case 0:
                key = "pref_key_simple_button_1_button_name";
                break;
            case 1:
                key = "pref_key_simple_button_2_button_name";
                break;
            case 2:
                key = "pref_key_simple_button_3_button_name";
                break;
            case 3:
                key = "pref_key_simple_button_4_button_name";
                break;
            case 4:
                key = "pref_key_simple_button_5_button_name";
                break;
            case 5:
                key = "pref_key_simple_button_6_button_name";
                break;
            default:
                Log.e("BHSSimple", "Unknown Button No: " + buttonNo);
                break;
        }
        return key;
    }

    /**
     * Resolves a shortcut slot to an installed launcher activity for the stored user. It prefers
     * an exact component match, then the first activity of the same package, and clears the slot
     * when nothing in the package is found.
     */
    public AppInfo getAppShortcut(HomeShortcut shortcut) {
        String cnString;
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
        ComponentName cn;

        // get
        String ks = shortcut.getKey();
        // A stored value wins even when it is the empty string written by setAppShortcut(slot,
        // null, null). Such a slot never returns to defaultComponent() unless removeAppShortcut
        // deletes the key.
        if (prefs.contains(ks) == true)
            cnString = prefs.getString(ks, "");
        else
            cnString = shortcut.defaultComponent();

        // Returns null for a string without a '/' separator, which sends control to the reset
        // branch at the bottom.
        cn = ComponentName.unflattenFromString(cnString);
        if (cn != null) {
            // A missing user key leaves serial 0. An unknown serial makes getUserForSerialNumber
            // return null, which is handled next.
            long serial = 0;
            String uks = shortcut.getUserKey();
            if (prefs.contains(uks) == true) {
                serial = prefs.getLong(uks, 0);
            }

            // if user is removed (ex. add user -> set shortcut -> remove user -> get app data), set default user.
            UserHandleCompat userhandle = UserManagerCompat.getInstance(context).getUserForSerialNumber(serial);
            if (userhandle == null) {
                userhandle = UserHandleCompat.myUserHandle();
            }

            // Only activities of the stored package for that one user are searched, so an app
            // installed only under another profile is not found.
            List<LauncherActivityInfoCompat> apps = launcherApps
                    .getActivityList(cn.getPackageName(), userhandle);
            LauncherActivityInfoCompat uriApp = null;
            LauncherActivityInfoCompat app = null;
            // An exact component hit stops the loop at once. Otherwise the first activity seen is
            // remembered as a fallback. Example: stored "p/.B", list [p/.A, p/.B] gives p/.B; list
            // [p/.A, p/.C] gives p/.A.
            for (LauncherActivityInfoCompat info : apps) {
                if (cn.equals(info.getComponentName())) {
                    // hit the name of specifying Componentname
                    uriApp = info;
                    break;
                }
                if (app == null) {
                    // if hit the name of specifying package name, keep information
                    app = info;
                }
            }

            if (uriApp == null) {
                // not hit the specifying class name.
                if (app == null) {
                    // not hit the specifying class name and specifying package name
                    if (!context.getPackageManager().isSafeMode()) {
                        setAppShortcut(shortcut, null, null);
                    }
                } else {
                    // hit the specifying package name
                    return new AppInfo(app.getLabel(), app.getBadgedIcon(0),
                            app.getComponentName(), app.getUser());
                }
            } else {
                // hit the specifying class name
                return new AppInfo(uriApp.getLabel(), uriApp.getBadgedIcon(0),
                        uriApp.getComponentName(), uriApp.getUser());
            }
        } else {
            // cn is null
            // reset preferences
            setAppShortcut(shortcut, null, null);
        }

        // Reached when resolution fails. Every field is null, so callers must handle a null label,
        // icon, component and user.
        return new AppInfo(null, null, null, null);
    }

    /**
     * A missing key reads as 0. Any value that is not one of the two layout constants, including
     * that 0 unless it equals one of them, is returned as TYPE_1.
     */
    public int getHomeLayoutType() {
        int type = prefs.getInt("pref_key_home_layout_type", 0);

        if (type != Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_1
                && type != Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_2) {
            type = Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_1;
        }
        return type;
    }

    /**
     * Same clamping as the layout type, against the three theme constants, with TYPE_1 as the
     * fallback.
     */
    public int getHomeTheme() {
        int theme = prefs.getInt("pref_key_home_theme_type", 0);

        if (theme != Const.COMMON_DEF_HOME_THEME_TYPE_1 && theme != Const.COMMON_DEF_HOME_THEME_TYPE_2
                && theme != Const.COMMON_DEF_HOME_THEME_TYPE_3) {
            theme = Const.COMMON_DEF_HOME_THEME_TYPE_1;
        }
        return theme;
    }

    /**
     * A missing key reads as -1. Outgoing and incoming call history are folded into
     * CALL_HISTORY_ALL, and every value not listed in the cases becomes CALENDAR.
     */
    public int getSideScreenLeftType() {
        int type = prefs.getInt(
                "pref_key_side_screen_type_left", -1);

        switch (type) {
            case Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN:
            case Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL:
            case Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR:
            case Const.COMMON_DEF_SIDE_SCREEN_TYPE_MEMO:
                break;
            case Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_OUTGOING:
            case Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_INCOMING:
                type = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL;
                break;
            default:
                type = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR;
                break;
        }

        return type;
    }

    /**
     * Same folding as the left side. The only difference is the fallback for unlisted values,
     * which here is CALL_HISTORY_ALL instead of CALENDAR.
     */
    public int getSideScreenRightType() {
        int type = prefs.getInt(
                "pref_key_side_screen_type_right", -1);
        switch (type) {
            case Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN:
            case Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL:
            case Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR:
            case Const.COMMON_DEF_SIDE_SCREEN_TYPE_MEMO:
                break;
            case Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_OUTGOING:
            case Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_INCOMING:
                type = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL;
                break;
            default:
                type = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL;
                break;
        }
        return type;
    }

    /**
     * Rebuilds a button's app list from three parallel JSON lists: package names, activity names
     * and user serials. If the stored lengths disagree, nothing is resolved and an empty list is
     * returned.
     */
    public List<AppInfo> getSimpleButtonApps(int buttonNo) {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        // readStringList returns an empty list for a missing or unparsable key. A button with
        // nothing stored therefore gets two empty lists, equal sizes, and an empty result.
        List<String> pks = readStringList(packageNameKey(buttonNo));
        List<String> acs = readStringList(activityNameKey(buttonNo));
        List<Long> users = readLongList(userSerialKey(buttonNo));

        if (pks == null || acs == null || pks.size() != acs.size()) {
            Log.e("BHSSimple", "cannot store SimpleButtonApps.");
        } else {
            List<ComponentName> cns = new ArrayList<ComponentName>();

            for (int i = 0; i < pks.size(); i++) {
                String pn = pks.get(i);
                String an = acs.get(i);
                ComponentName cn = new ComponentName(pn, an);
                cns.add(cn);
            }

            // The serial list must be the same length as the component list. Entry i of each
            // belongs to the same app.
            if (users == null || cns.size() != users.size()) {
                Log.e("BHSSimple", "cannot store SimpleButtonApps.");
            } else {
                LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);

                for (int i = 0; i < cns.size(); i++) {
                    ComponentName cn = cns.get(i);
                    Long serialno = users.get(i);
                    // The stored serial is boxed as a Long here. An unknown serial gives a null
                    // handle, replaced just below by the current user.
                    UserHandleCompat userhandle = UserManagerCompat.getInstance(context).getUserForSerialNumber(serialno);

                    // if registered user is removed, use the default user's handle.
                    if (userhandle == null) {
                        userhandle = UserHandleCompat.myUserHandle();
                    }

                    List<LauncherActivityInfoCompat> aps = launcherApps
                            .getActivityList(cn.getPackageName(), userhandle);
                    // Only an exact component match is accepted, with no package-level fallback as
                    // in getAppShortcut. Entries with no match are dropped, so the result can be
                    // shorter than the stored lists, and the order of the survivors is kept.
                    for (LauncherActivityInfoCompat ap : aps) {
                        if (cn.equals(ap.getComponentName())) {
                            // The AppInfo carries the stored component and the resolved (possibly
                            // substituted) user handle, not the values reported by the activity
                            // info.
                            AppInfo app = new AppInfo(ap.getLabel(),
                                    ap.getBadgedIcon(0),
                                    cn, userhandle);
                            apps.add(app);
                            break;
                        }
                    }
                }
            }
        }

        return apps;
    }

    /**
     * Reads false when the flag was never written.
     */
    public boolean getSimpleButtonChooserFlag(int buttonNo) {
        String key = chooserFlagKey(buttonNo);
        return readBoolean(key);
    }

    /**
     * The stored type overrides the built-in one. Example: button 0 with no key gives PHONE (1),
     * and after setSimpleButtonDefaultType(0, MAIL) it gives 2.
     */
    public int getSimpleButtonDefaultType(int buttonNo) {
        String key = defaultTypeKey(buttonNo);
        int ret = defaultTypeOf(buttonNo);
        if (prefs.contains(key)) {
            ret = prefs.getInt(key, DEF_DEFAULT_TYPE_USER);
        }
        return ret;
    }

    /**
     * A stored icon number wins. Otherwise the icon follows the effective default type (stored
     * type first, then the built-in one). Example: button 5 with nothing stored has type MAP and
     * icon 6. USER or an unknown type leaves 0.
     */
    public int getSimpleButtonIconNo(int buttonNo) {
        String key = iconNoKey(buttonNo);
        boolean exists = prefs.contains(key);
        int ret = 0;
        if (exists) {
            ret = prefs.getInt(key, 0);
        } else {
            int type = defaultTypeOf(buttonNo);
            String typeKey = defaultTypeKey(buttonNo);
            if (prefs.contains(typeKey)) {
                type = prefs.getInt(typeKey, DEF_DEFAULT_TYPE_USER);
            }
            // the icon number of a default type is the type itself
            switch (type) {
                case DEF_DEFAULT_TYPE_CALENDAR:
                    ret = 5;
                    break;

                case DEF_DEFAULT_TYPE_BROWSER:
                    ret = 4;
                    break;

                case DEF_DEFAULT_TYPE_CONTACTS:
                    ret = 3;
                    break;

                case DEF_DEFAULT_TYPE_MAIL:
                    ret = 2;
                    break;

                case DEF_DEFAULT_TYPE_MAP:
                    ret = 6;
                    break;

                case DEF_DEFAULT_TYPE_PHONE:
                    ret = 1;
                    break;

                case DEF_DEFAULT_TYPE_USER:
                    /* have to pick from icon data if default type is user */
                    Log.e("BHSSimple",
                            "default type is USER but preference does not exist.");
                    break;

                default:
                    Log.e("BHSSimple", "Unknown default type: " + type);
                    break;
            }
        }
        return ret;
    }

    /**
     * A stored name wins, even an empty one. Otherwise the name is the localized string resource
     * for the effective default type, and USER or an unknown type gives an empty string.
     */
    public String getSimpleButtonName(int buttonNo) {
        String key = buttonNameKey(buttonNo);
        boolean exists = prefs.contains(key);
        String ret = "";
        if (exists) {
            ret = prefs.getString(key, "");
        } else {
            int type = defaultTypeOf(buttonNo);
            String typeKey = defaultTypeKey(buttonNo);
            if (prefs.contains(typeKey)) {
                type = prefs.getInt(typeKey, DEF_DEFAULT_TYPE_USER);
            }
            // The type is resolved in the same order as getSimpleButtonIconNo, so a button's
            // fallback name and fallback icon always describe the same type.
            switch (type) {
                case DEF_DEFAULT_TYPE_MAIL:
                    ret = context.getResources().getString(R.string.button_mail);
                    break;

                case DEF_DEFAULT_TYPE_MAP:
                    ret = context.getResources().getString(R.string.button_map);
                    break;

                case DEF_DEFAULT_TYPE_PHONE:
                    ret = context.getResources().getString(R.string.button_phone);
                    break;

                case DEF_DEFAULT_TYPE_CALENDAR:
                    ret = context.getResources().getString(
                            R.string.button_calendar);
                    break;

                case DEF_DEFAULT_TYPE_BROWSER:
                    ret = context.getResources().getString(R.string.button_browser);
                    break;

                case DEF_DEFAULT_TYPE_CONTACTS:
                    ret = context.getResources().getString(
                            R.string.button_contacts);
                    break;

                case DEF_DEFAULT_TYPE_USER:
                    /* have to pick from icon data if default type is user */
                    Log.e("BHSSimple",
                            "default type is USER but preference does not exist.");
                    break;

                default:
                    Log.e("BHSSimple", "Unknown default type: " + type);
                    break;
            }
        }
        return ret;
    }

    /**
     * True as soon as button 1's name key exists, even if its value is empty, because readString
     * returns null only for an absent key.
     */
    public boolean isSimpleButtonFirstName() {
        String name = readString("pref_key_simple_button_1_button_name");
        if (name != null) {
            return true;
        }
        return false;
    }

    // Get & Read & Load
    public final List<Long> readLongList(String key) {
        // Lists are stored as one JSON array string. A missing key reads as "", which fails to
        // parse, so the exception path returns an empty list. A parse failure drops the whole
        // list, not just bad entries.
        String jsonString;

        jsonString = prefs.getString(key, "");

        List<Long> longList = new ArrayList<Long>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); ++i) {
                // optLong yields 0 for an entry that cannot be read as a number, so one bad entry
                // becomes serial 0 instead of being skipped.
                longList.add(jsonArray.optLong(i));
            }
        } catch (JSONException e) {
            Log.e("BHSSimple", "getPrefStringList JSONException");
        }
        return longList;
    }

    /**
     * Distinguishes an absent key (null) from a stored empty string ("").
     */
    public final String readString(String key) {
        String ret;
        if (prefs.contains(key)) {
            ret = prefs.getString(key, "");
        } else {
            ret = null;
        }
        return ret;
    }

    /**
     * Same format and empty-on-failure behaviour as readLongList. Entries are read with optString,
     * so non-string values come back as text.
     */
    public final List<String> readStringList(String key) {
        String jsonString;

        jsonString = prefs.getString(key, "");

        List<String> stringList = new ArrayList<String>();
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); ++i) {
                stringList.add(jsonArray.optString(i));
            }
        } catch (JSONException e) {
            Log.e("BHSSimple", "getPrefStringList JSONException");
        }
        return stringList;
    }

    /**
     * Unlike defaultTypeKey and buttonNameKey, this and the chooser, package and user key helpers
     * return null without logging for indexes outside 0..5.
     */
    public final String activityNameKey(int buttonNo) {
        String key = null;
        switch (buttonNo) {
            case 0:
                key = "pref_key_simple_button_1_activity_name";
                break;
            case 1:
                key = "pref_key_simple_button_2_activity_name";
                break;
            case 2:
                key = "pref_key_simple_button_3_activity_name";
                break;
            case 3:
                key = "pref_key_simple_button_4_activity_name";
                break;
            case 4:
                key = "pref_key_simple_button_5_activity_name";
                break;
            case 5:
                key = "pref_key_simple_button_6_activity_name";
                break;
        }
        return key;
    }

    public final String chooserFlagKey(int buttonNo) {
        String key = null;
        switch (buttonNo) {
            case 0:
                key = "pref_key_simple_button_1_chooser_flag";
                break;
            case 1:
                key = "pref_key_simple_button_2_chooser_flag";
                break;
            case 2:
                key = "pref_key_simple_button_3_chooser_flag";
                break;
            case 3:
                key = "pref_key_simple_button_4_chooser_flag";
                break;
            case 4:
                key = "pref_key_simple_button_5_chooser_flag";
                break;
            case 5:
                key = "pref_key_simple_button_6_chooser_flag";
                break;
        }
        return key;
    }

    /**
     * Returns "" without logging for an out-of-range index, unlike the null returned by the
     * neighbouring helpers.
     */
    public final String iconNoKey(int buttonNo) {
        String key = "";
        switch (buttonNo) {
            case 0:
                key = "pref_key_simple_button_1_icon_no";
                break;

            case 1:
                key = "pref_key_simple_button_2_icon_no";
                break;

            case 2:
                key = "pref_key_simple_button_3_icon_no";
                break;

            case 3:
                key = "pref_key_simple_button_4_icon_no";
                break;

            case 4:
                key = "pref_key_simple_button_5_icon_no";
                break;

            case 5:
                key = "pref_key_simple_button_6_icon_no";
                break;
        }
        return key;
    }

    public final String packageNameKey(int buttonNo) {
        String key = null;
        switch (buttonNo) {
            case 0:
                key = "pref_key_simple_button_1_package_name";
                break;
            case 1:
                key = "pref_key_simple_button_2_package_name";
                break;
            case 2:
                key = "pref_key_simple_button_3_package_name";
                break;
            case 3:
                key = "pref_key_simple_button_4_package_name";
                break;
            case 4:
                key = "pref_key_simple_button_5_package_name";
                break;
            case 5:
                key = "pref_key_simple_button_6_package_name";
                break;
        }
        return key;
    }

    public final String userSerialKey(int buttonNo) {
        String key = null;
        switch (buttonNo) {
            case 0:
                key = "pref_key_simple_button_1_user";
                break;
            case 1:
                key = "pref_key_simple_button_2_user";
                break;
            case 2:
                key = "pref_key_simple_button_3_user";
                break;
            case 3:
                key = "pref_key_simple_button_4_user";
                break;
            case 4:
                key = "pref_key_simple_button_5_user";
                break;
            case 5:
                key = "pref_key_simple_button_6_user";
                break;
        }
        return key;
    }

    // Write & Set & Store
    public final void writeBoolean(String key, boolean value) {
        // Each writer commits at once. commit persists synchronously on the calling thread, so
        // these calls block until the write is done.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
        return;
    }

    public final void writeInt(String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
        return;
    }

    /**
     * Writes the JSON array text that readLongList parses back. If any put fails, the method
     * returns before touching prefs, so the previously stored list stays.
     */
    public final void writeLongList(String key, List<Long> longList) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < longList.size(); ++i) {
            try {
                jsonArray.put(i, longList.get(i));
            } catch (JSONException e) {
                Log.e("BHSSimple", "setPrefStringList JSONException");
                return;
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, jsonArray.toString());
        editor.commit();
        return;
    }

    public final void writeString(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
        return;
    }

    /**
     * Counterpart of readStringList, using the same all-or-nothing behaviour as writeLongList.
     */
    public final void writeStringList(String key, List<String> stringList) {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < stringList.size(); ++i) {
            try {
                jsonArray.put(i, stringList.get(i));
            } catch (JSONException e) {
                Log.e("BHSSimple", "setPrefStringList JSONException");
                return;
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, jsonArray.toString());
        editor.commit();
        return;
    }

    /**
     * Deletes both keys of all twelve slots in one commit. Afterwards each slot falls back to its
     * defaultComponent(), unlike setAppShortcut(slot, null, null), which stores an empty value
     * that blocks the default.
     */
    public void removeAppShortcut() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("pref_key_home_app_shortcut_1");
        editor.remove("pref_key_home_app_shortcut_2");
        editor.remove("pref_key_home_app_shortcut_3");
        editor.remove("pref_key_home_app_shortcut_4");
        editor.remove("pref_key_home_app_shortcut_5");
        editor.remove("pref_key_home_app_shortcut_6");
        editor.remove("pref_key_home_app_shortcut_7");
        editor.remove("pref_key_home_app_shortcut_8");
        editor.remove("pref_key_home_app_shortcut_9");
        editor.remove("pref_key_home_app_shortcut_10");
        editor.remove("pref_key_home_app_shortcut_11");
        editor.remove("pref_key_home_app_shortcut_12");
        editor.remove("pref_key_home_app_shortcut_user_1");
        editor.remove("pref_key_home_app_shortcut_user_2");
        editor.remove("pref_key_home_app_shortcut_user_3");
        editor.remove("pref_key_home_app_shortcut_user_4");
        editor.remove("pref_key_home_app_shortcut_user_5");
        editor.remove("pref_key_home_app_shortcut_user_6");
        editor.remove("pref_key_home_app_shortcut_user_7");
        editor.remove("pref_key_home_app_shortcut_user_8");
        editor.remove("pref_key_home_app_shortcut_user_9");
        editor.remove("pref_key_home_app_shortcut_user_10");
        editor.remove("pref_key_home_app_shortcut_user_11");
        editor.remove("pref_key_home_app_shortcut_user_12");
        editor.commit();
    }

    /**
     * Removes all seven per-button keys for each of the six buttons, after which every getter
     * falls back to its built-in default. The same editor is committed on each pass, so each
     * commit also persists the removals of earlier passes.
     */
    public void removeSimpleButton() {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < 6; i++) {
            editor.remove(defaultTypeKey(i));
            editor.remove(buttonNameKey(i));
            editor.remove(iconNoKey(i));
            editor.remove(chooserFlagKey(i));
            editor.remove(packageNameKey(i));
            editor.remove(activityNameKey(i));
            editor.remove(userSerialKey(i));
            editor.commit();
        }
    }

    /**
     * A null component blanks the slot by storing "" and serial 0. Because the key then exists,
     * getAppShortcut will not apply the default and keeps resolving to an empty AppInfo.
     */
    public void setAppShortcut(HomeShortcut shortcut, ComponentName cn, UserHandleCompat userhandle) {
        if (cn == null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(shortcut.getKey(), "");
            editor.putLong(shortcut.getUserKey(), 0L);
            editor.commit();
            return;
        }

        // The flattened form is what getAppShortcut parses back with unflattenFromString.
        String cnString = cn.flattenToString();
        // A null handle is treated as the current user, so the stored serial always comes from a
        // real handle.
        if (userhandle == null) {
            userhandle = UserHandleCompat.myUserHandle();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(shortcut.getKey(), cnString);
        editor.putLong(shortcut.getUserKey(), UserManagerCompat.getInstance(context).getSerialNumberForUser(userhandle));
        editor.commit();
    }

    public void setHomeLayoutType(int type) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_key_home_layout_type", type);
        editor.commit();
    }

    public void setHomeTheme(int theme) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_key_home_theme_type", theme);
        editor.commit();
    }

    public void setSideScreenLeftType(int type) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_key_side_screen_type_left", type);
        editor.commit();
    }

    public void setSideScreenRightType(int type) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("pref_key_side_screen_type_right", type);
        editor.commit();
    }

    /**
     * Stores a button's apps as three parallel lists keyed by button number. Mismatched or null
     * inputs are logged and leave the stored lists untouched.
     */
    public void setSimpleButtonApps(int buttonNo, List<ComponentName> cns, List<UserHandleCompat> users) {
        if (cns == null || users == null || cns.size() != users.size()) {
            Log.e("BHSSimple", "cannot store SimpleButtonApps.");
            return;
        }

        List<String> pkgs = new ArrayList<String>();
        List<String> acts = new ArrayList<String>();
        List<Long> userSerials = new ArrayList<Long>();
        for (int i = 0; i < cns.size(); i++) {
            ComponentName cn = cns.get(i);
            // A null component is skipped together with its user entry, which keeps the three
            // lists the same length. Example: cns [A, null, B] with users [u1, u2, null] stores
            // packages [A, B] and serials [serial(u1), serial(current user)].
            if (cn != null) {
                pkgs.add(cn.getPackageName());
                acts.add(cn.getClassName());

                UserHandleCompat userhandle = users.get(i);

                // if user is null (not set the user handle), set default user.
                if (userhandle == null) {
                    userhandle = UserHandleCompat.myUserHandle();
                }

                userSerials.add(UserManagerCompat.getInstance(context).getSerialNumberForUser(userhandle));
            }
        }

        // The three lists are written by three separate commits, one per key.
        writeStringList(packageNameKey(buttonNo), pkgs);
        writeStringList(activityNameKey(buttonNo), acts);
        writeLongList(userSerialKey(buttonNo), userSerials);
    }

    /**
     * Out-of-range button numbers pass the null key from chooserFlagKey straight to the writer.
     */
    public void setSimpleButtonChooserFlag(int buttonNo, boolean chooser) {
        String key = chooserFlagKey(buttonNo);
        writeBoolean(key, chooser);
    }

    /**
     * Stores the type as a plain int with no range check. Unknown values are only logged later,
     * when the name or icon falls back to the type.
     */
    public void setSimpleButtonDefaultType(int buttonNo, int type) {
        String key = defaultTypeKey(buttonNo);
        writeInt(key, type);
    }

    /**
     * A stored icon number takes precedence over the type-derived icon in getSimpleButtonIconNo,
     * even if it is 0.
     */
    public void setSimpleButtonIconNo(int buttonNo, int iconNo) {
        String key = iconNoKey(buttonNo);
        writeInt(key, iconNo);
    }

    /**
     * Once written, even an empty name stops the resource fallback in getSimpleButtonName and
     * makes isSimpleButtonFirstName true for button 0.
     */
    public void setSimpleButtonName(int buttonNo, String name) {
        String key = buttonNameKey(buttonNo);
        writeString(key, name);
    }

    /**
     * Every instance opens the same private preferences file by name, so values written through
     * one instance are visible to all others.
     */
    public PrefHomeSettings(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("pref_home_settings",
                Context.MODE_PRIVATE);
    }
}
