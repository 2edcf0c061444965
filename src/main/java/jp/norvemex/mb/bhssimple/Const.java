/*
 * Holds app-wide constants shared by the screens: fragment argument keys, side-screen kinds,
 * fixed-button slot indices and button kinds, row and shortcut enums, theme and layout type codes,
 * password limits and device model strings. The slot indices run from 0 to 5, while the button
 * kinds run from 1 to 6, so a slot number and a kind number are separate scales and must not be
 * mixed. Theme codes 1 to 3 are the cases CallHistoryFragment switches on, and any other value is
 * treated as theme 1 there. Layout type 1 allows six fixed buttons, covering all six slot indices,
 * while layout type 2 allows three, that is, slots 0 to 2.
 */
package jp.norvemex.mb.bhssimple;

/**
 * アプリ共通定数
 */
public class Const {

    /** フラグメント設定リクエスト */
    public static final int SET_FRAGMENT_REQUEST = 8;

    /** PageInfoStatus */
    /** ホーム画面のページ番号  */
    public static final String COMMON_DEF_FRAGMENT_ARGS_KEY_PAGE = "page";

    /** 左右何番目の画面か */
    public static final String COMMON_DEF_FRAGMENT_ARGS_KEY_POSITION = "position";

    /** 付着レイアウト種別 */
    /** 未登録画面 */
    public static final int COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN = 0;

    /** ☆全通話履歴 */
    public static final int COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL = 1;

    /** ☆発信通話履歴 */
    public static final int COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_OUTGOING = 2;

    /** ☆着信通話履歴 */
    public static final int COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_INCOMING = 3;

    /** カレンダー  */
    public static final int COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR = 4;

    /** ☆メモ */
    public static final int COMMON_DEF_SIDE_SCREEN_TYPE_MEMO = 5;

    /** ▼SimpleLayoutType(共通部分)*/
    /** [常設ボタン]一台目 */
    public static final int COMMON_DEF_SIMPLE_FIXED_BUTTON_1 = 0;

    /** [常設ボタン]二台目 */
    public static final int COMMON_DEF_SIMPLE_FIXED_BUTTON_2 = 1;

    /** [常設ボタン]三台目 */
    public static final int COMMON_DEF_SIMPLE_FIXED_BUTTON_3 = 2;

    /** [常設ボタン]四台目 */
    public static final int COMMON_DEF_SIMPLE_FIXED_BUTTON_4 = 3;

    /** [常設ボタン]五台目 */
    public static final int COMMON_DEF_SIMPLE_FIXED_BUTTON_5 = 4;

    /** [常設ボタン]六台目 */
    public static final int COMMON_DEF_SIMPLE_FIXED_BUTTON_6 = 5;

    /** ▼Simple 常設ボタンリスト  */
    /** [常設ボタン]電話  */
    public static final int COMMON_DEF_SIMPLE_FIXED_BUTTON_PHONE = 1;

    /** [常設ボタン]メール  */
    public static final int COMMON_DEF_SIMPLE_FIXED_BUTTON_MAIL = 2;

    /** [常設ボタン]連絡先  */
    public static final int COMMON_DEF_SIMPLE_FIXED_BUTTON_CONTACT = 3;

    /** [常設ボタン]ブラウザ  */
    public static final int COMMON_DEF_SIMPLE_FIXED_BUTTON_BROWSER = 4;

    /** [常設ボタン]カレンダー  */
    public static final int COMMON_DEF_SIMPLE_FIXED_BUTTON_CALENDAR = 5;

    /** [常設ボタン]地図  */
    public static final int COMMON_DEF_SIMPLE_FIXED_BUTTON_MAP = 6;

    /** ▼Simple各画面共通行種別 */
    public enum COMMON_ROW_TYPE {
        /**
         * Ordinals are 0 and 1 in declaration order; any code using ordinal() or values() depends
         * on that order, so new constants belong at the end.
         */
        ROW_TYPE_NORMAL,// 行1段目
        ROW_TYPE_DETAIL// 行2段目
    }

    /** アプリショートカットの遷移先 */
    public enum COMMON_APP_SHORTCUT_DISPOSE_TYPE {
        /**
         * HomeBaseFragment.notifyNewAppShortcutSetup receives one of these two destinations
         * together with the shortcut's AppInfo.
         */
        TAKE_HOME,
        TAKE_APPLIST
    }

    /** ▼Simple アプリショートカットからの AppList起動種別 */
    public enum COMMON_APPLIST_SCREEN_START_TYPE {
        /**
         * NORMAL is declared first, so it has ordinal 0 and is values()[0]; inserting a mode
         * before it would shift both.
         */
        NORMAL,             // 通常起動
        NEW_APP_SHORTCUT    // アプリショートカット起動モード
    }

    /** 設定値 */
    /** A.テーマ */
    public static final int COMMON_DEF_HOME_THEME_TYPE_1 = 1;

    /** B.テーマ */
    public static final int COMMON_DEF_HOME_THEME_TYPE_2 = 2;

    /** C.テーマ */
    public static final int COMMON_DEF_HOME_THEME_TYPE_3 = 3;

    /** ▼Simple定数 Main Layout Type */
    /** Type1  */
    public static final int COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_1 = 2;

    /** Type2  */
    public static final int COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_2 = 3;

    /** ▼Simple定数 常設ボタン上限数 Main Layout Type 1(2行三列)の場合  */
    public static final int COMMON_DEF_SIMPLE_LAYOUT_TYPE_1_FIXED_BUTTON_MAX = 6;

    /** ▼Simple定数 常設ボタン上限数 Main Layout Type 2(一列)の場合  */
    public static final int COMMON_DEF_SIMPLE_LAYOUT_TYPE_2_FIXED_BUTTON_MAX = 3;

    /** ▼Simple定数 ContactID INVALID値  */
    public static final long COMMON_DEF_INVALID_CONTACT_ID = -1;

    /** ロゴのサイズ  */
    public static final int SBMLOGO_SIZE = 15;

    /** パスワード設定値 最小サイズ  */
    public static final int COMMON_DEF_ADMIN_PASSWORD_MIN_SIZE = 4;

    /** パスワード設定値 最大サイズ  */
    public static final int COMMON_DEF_ADMIN_PASSWORD_MAX_SIZE = 16;

    /** 非通知番号の先頭文字 '-'  */
    public static final String COMMON_DEF_WITHHELD_NUMBER_TOPCHAR = "-";

    /** 未読に変化する値  */
    public static final String COMMON_DEF_CALL_LOG_UNREAD_NEW = "1";

    /** モデル名  */
    public static final String MODEL_NAME_703HW = "BLA-L09";
    /**
     * These are plain literal strings. Compare them with equals rather than ==, because a model
     * string read at run time need not be the same object.
     */
    public static final String MODEL_NAME_M305 = "M305";
    public static final String MODEL_NAME_NEXUS5 = "Nexus 5";
    public static final String MODEL_NAME_501SO = "501SO";
    public static final String MODEL_NAME_404SH = "404SH";
    public static final String MODEL_NAME_305SH = "305SH";
    public static final String MODEL_NAME_403SH = "403SH";
    public static final String MODEL_NAME_502SH = "502SH";
    public static final String MODEL_NAME_704HW = "704HW";
    public static final String MODEL_NAME_506SH = "506SH";
    public static final String MODEL_NAME_605SH = "605SH";
    public static final String MODEL_NAME_402SH = "402SH";
    public static final String MODEL_NAME_502SO = "502SO";
    public static final String MODEL_NAME_603SH = "603SH";
    public static final String MODEL_NAME_503SH = "503SH";
    public static final String MODEL_NAME_402SO = "402SO";
    public static final String MODEL_NAME_701SO = "701SO";
    public static final String MODEL_NAME_503KC = "503KC";
    public static final String MODEL_NAME_404KC = "404KC";
    public static final String MODEL_NAME_702SO = "702SO";
    public static final String MODEL_NAME_601SO = "601SO";
    public static final String MODEL_NAME_801SO = "801SO";
    public static final String MODEL_NAME_601HT = "601HT";
}
