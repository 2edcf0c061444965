/*
 * Reads and writes administrator settings in a private preference file. The settings are two
 * restriction flags, the admin password, and the preset file's update day and time. Each getter
 * falls back to a fixed default when its key is absent. Each setter writes through an editor with
 * a synchronous commit. A caller may register one listener object. This class then forwards
 * changes to three of the five keys to that listener.
 */
package jp.norvemex.mb.bhssimple;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefAdminSettings implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * 管理者設定Shared Preferences操作クラス
     */
    public Context context;
    /**
     * Stays null unless the Context constructor ran, and every getter and setter dereferences it,
     * so only instances built with a Context are usable.
     */
    public SharedPreferences preferences = null;
    /**
     * Holds at most one listener; a new registration replaces the previous one.
     */
    public OnPrefAdminSettingsChangeListener changeListener = null;

    //管理者設定キー
    private static final String PREF_KEY_ADMIN_HOME_RESTRICTION = "pref_key_admin_home_edit_restriction";
    private static final String PREF_KEY_ADMIN_SETTINGS_RESTRICTION = "pref_key_admin_settings_restriction";
    private static final String PREF_KEY_ADMIN_PASSWORD = "pref_key_admin_password";
    private static final String PREF_KEY_ADMIN_PRESET_FILE_UPDATE_DAY = "pref_key_admin_preset_file_update_day";
    private static final String PREF_KEY_ADMIN_PRESET_FILE_UPDATE_TIME = "pref_key_admin_preset_file_update_time";

    /**
     * 管理者設定変更Listener
     */
    public interface OnPrefAdminSettingsChangeListener {

        void onHomeEditRestrictionChanged();

        void onSettingsRestrictionChanged();

        void onAdminPassChanged();
    }

    /**
     * Leaves context and preferences null; set them before calling any accessor.
     */
    public PrefAdminSettings() {
    }

    /**
     * コンストラクタ
     *
     * @param context
     */
    public PrefAdminSettings(Context context) {
        this.context = context;
        // Every instance opens the same named file, so separate instances see each other's
        // committed values.
        preferences = context.getSharedPreferences("pref_admin_settings", Context.MODE_PRIVATE);
    }

    /**
     * ホーム画面編集制限を取得
     *
     * @return 設定値
     */
    public boolean getHomeEditRestriction() {
        // Absent key reads as unrestricted (false).
        return preferences.getBoolean(PREF_KEY_ADMIN_HOME_RESTRICTION, false);
    }

    /**
     * ホーム画面編集制限を設定
     *
     * @param restriction 設定値
     */
    public void setHomeEditRestriction(boolean restriction) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_ADMIN_HOME_RESTRICTION, restriction);
        // commit writes synchronously and returns a success flag that is ignored here.
        editor.commit();
    }

    /**
     * 設定編集制限を取得
     *
     * @return 設定値
     */
    public boolean getSettingsRestriction() {
        return preferences.getBoolean(PREF_KEY_ADMIN_SETTINGS_RESTRICTION, false);
    }

    /**
     * 設定編集制限を設定
     *
     * @param restriction 設定値
     */
    public void setSettingsRestriction(boolean restriction) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREF_KEY_ADMIN_SETTINGS_RESTRICTION, restriction);
        editor.commit();
    }

    /**
     * 管理者パスワードを取得
     *
     * @return 設定値
     */
    public String getAdminPass() {
        // Returns null until a password has been stored.
        return preferences.getString(PREF_KEY_ADMIN_PASSWORD, null);
    }

    /**
     * 管理者パスワードを設定
     *
     * @param pass 設定値
     */
    public void setAdminPass(String pass) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_KEY_ADMIN_PASSWORD, pass);
        editor.commit();
    }

    /**
     * プリセット更新日を取得する
     * @return 設定値
     */
    public String getUpdateDay() {
        // Absent key yields the fixed date string "1900/01/01", formatted year/month/day with
        // slashes.
        return preferences.getString(PREF_KEY_ADMIN_PRESET_FILE_UPDATE_DAY, "1900/01/01");
    }

    /**
     * プリセット更新日を設定する
     * @param day 設定値
     */
    public void setUpdateDay(String day) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_KEY_ADMIN_PRESET_FILE_UPDATE_DAY, day).commit();
        editor.commit();
    }

    /**
     * プリセット更新時間を取得する
     * @return 設定値
     */
    public String getUpdateTime() {
        // Absent key yields "00:00".
        return preferences.getString(PREF_KEY_ADMIN_PRESET_FILE_UPDATE_TIME, "00:00");
    }

    /**
     * プリセット更新時間を設定する
     * @param time 設定値
     */
    public void setUpdateTime(String time) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREF_KEY_ADMIN_PRESET_FILE_UPDATE_TIME, time).commit();
        editor.commit();
    }

    /**
     * 設定変更Listenerを設定
     *
     * @param listener Listener
     */
    public void registerOnPrefAdminSettingsChangeListener(OnPrefAdminSettingsChangeListener listener) {
        // Registers this object with the preferences, not the caller's listener, and
        // onSharedPreferenceChanged forwards events to the caller.
        changeListener = listener;
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * 設定変更Listenerを解除
     */
    public void unregisterOnPrefAdminSettingsChangeListener() {
        // Unregisters first, then clears the field.
        preferences.unregisterOnSharedPreferenceChangeListener(this);
        changeListener = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Events that arrive with no listener set are dropped.
        if (changeListener != null) {
            // Changes to the update day and time keys match no branch and notify nothing.
            if (key.equals(PREF_KEY_ADMIN_HOME_RESTRICTION)) {
                changeListener.onHomeEditRestrictionChanged();
            } else if (key.equals(PREF_KEY_ADMIN_SETTINGS_RESTRICTION)) {
                changeListener.onSettingsRestrictionChanged();
            } else if (key.equals(PREF_KEY_ADMIN_PASSWORD)) {
                changeListener.onAdminPassChanged();
            }
        }
    }
}
