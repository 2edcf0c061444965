package jp.norvemex.mb.bhssimple;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import jp.norvemex.mb.bhssimple.compat.UserHandleCompat;
import jp.norvemex.mb.bhssimple.compat.UserManagerCompat;

/**
 * The apps chosen in the app chooser: per button type the previous choice and the "always" one.
 * Each is stored as a flattened component and the serial number of its user.
 */
public class SelectAppPreference {

    public enum PreferenceKey {
        PREV_PHONE, ALWAYS_PHONE,
        PREV_CONTACTS, ALWAYS_CONTACTS,
        PREV_MAIL, ALWAYS_MAIL,
        PREV_BROWSER, ALWAYS_BROWSERS,
        PREV_CALENDAR, ALWAYS_CALENDAR,
        PREV_MAP, ALWAYS_MAP,
        PREV_BUTTON_1, ALWAYS_BUTTON_1,
        PREV_BUTTON_2, ALWAYS_BUTTON_2,
        PREV_BUTTON_3, ALWAYS_BUTTON_3,
        PREV_BUTTON_4, ALWAYS_BUTTON_4,
        PREV_BUTTON_5, ALWAYS_BUTTON_5,
        PREV_BUTTON_6, ALWAYS_BUTTON_6;

        String componentKey() {
            return "pref_key_select_app_" + name().toLowerCase();
        }

        String userKey() {
            return "pref_key_select_app_user_" + name().toLowerCase();
        }
    }

    private final Context context;
    private final SharedPreferences prefs;

    public SelectAppPreference(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("pref_select_app", Context.MODE_PRIVATE);
    }

    /**
     * @return the stored app, or an AppInfo whose component is null when none is stored; a user
     *         that no longer exists reads as this process's own user
     */
    public AppInfo getSelectApp(PreferenceKey key) {
        ComponentName cn = ComponentName.unflattenFromString(prefs.getString(key.componentKey(), ""));
        if (cn == null) {
            return new AppInfo(null, null, null, null);
        }
        UserHandleCompat user = UserManagerCompat.getInstance(context)
                .getUserForSerialNumber(prefs.getLong(key.userKey(), 0L));
        if (user == null) {
            user = UserHandleCompat.myUserHandle();
        }
        return new AppInfo(null, null, cn, user);
    }

    /**
     * Stores the choice; a null component clears it.
     */
    public void setSelectApp(PreferenceKey key, ComponentName cn, UserHandleCompat user) {
        SharedPreferences.Editor editor = prefs.edit();
        if (cn == null) {
            editor.remove(key.componentKey());
            editor.remove(key.userKey());
        } else {
            if (user == null) {
                user = UserHandleCompat.myUserHandle();
            }
            editor.putString(key.componentKey(), cn.flattenToString());
            editor.putLong(key.userKey(), UserManagerCompat.getInstance(context).getSerialNumberForUser(user));
        }
        editor.commit();
    }

    /**
     * Clears every stored choice.
     */
    public void removeSelectApp() {
        prefs.edit().clear().commit();
    }
}
