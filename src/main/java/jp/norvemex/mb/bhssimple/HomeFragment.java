/*
 * Builds one page of a simplified home screen: a clock and date area, a row of configurable simple
 * buttons, app-list and menu buttons, and, only when the layout type is TYPE_2, twelve app
 * shortcut slots plus a trash drop target. onCreateView reads PrefHomeSettings and
 * PrefAdminSettings, inflates one of six layouts chosen by layout type and theme, then wires the
 * buttons and, for TYPE_2, the shortcut slots. The overridden notify methods later refresh the
 * clock, the missed-call badges and the shortcut slots. Every button or shortcut edit, whether a
 * drag swap, a trash drop or a new app, is written to PrefHomeSettings first and the views are
 * then rebuilt from the stored values. Drags carry a ClipData whose first item is a kind number (1
 * for simple buttons, 2 for shortcuts), and a shortcut drag keeps its source in mPendingDrag from
 * the long press until the drag ends.
 */
package jp.norvemex.mb.bhssimple;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.norvemex.mb.bhssimple.Calendar.SimpleCalendarDialogFragment;
import jp.norvemex.mb.bhssimple.SelectAppDialogFragment.TYPE;
import jp.norvemex.mb.bhssimple.compat.LauncherAppsCompat;
import jp.norvemex.mb.bhssimple.compat.UserHandleCompat;

/**
 * Keeps all page state in public fields that the inner listener classes read directly; the
 * view-related fields only hold values after onCreateView has run.
 */
public class HomeFragment extends HomeBaseFragment {

    /**
     * View ids of the simple buttons.
     */
    public static final int[] buttonIds = {
        R.id.button_home_1,
        R.id.button_home_2,
        R.id.button_home_3,
        R.id.button_home_4,
        R.id.button_home_5,
        R.id.button_home_6,};

    /**
     * View ids of the call badges, one per simple button.
     */
    public static final int[] badgeIds = {
        R.id.textview_home_call_badge_1,
        R.id.textview_home_call_badge_2,
        R.id.textview_home_call_badge_3,
        R.id.textview_home_call_badge_4,
        R.id.textview_home_call_badge_5,
        R.id.textview_home_call_badge_6,};

    /**
     * Button icons by icon number, for the black, gray and white themes.
     */
    public static final int[][] buttonIconIds = {
        { 0, 0, 0 },
        { R.drawable.icon_home_btn_1_b, R.drawable.icon_home_btn_1_g, R.drawable.icon_home_btn_1_w },
        { R.drawable.icon_home_btn_2_b, R.drawable.icon_home_btn_2_g, R.drawable.icon_home_btn_2_w },
        { R.drawable.icon_home_btn_3_b, R.drawable.icon_home_btn_3_g, R.drawable.icon_home_btn_3_w },
        { R.drawable.icon_home_btn_4_b, R.drawable.icon_home_btn_4_g, R.drawable.icon_home_btn_4_w },
        { R.drawable.icon_home_btn_5_b, R.drawable.icon_home_btn_5_g, R.drawable.icon_home_btn_5_w },
        { R.drawable.icon_home_btn_6_b, R.drawable.icon_home_btn_6_g, R.drawable.icon_home_btn_6_w },
        { R.drawable.icon_home_btn_7_b, R.drawable.icon_home_btn_7_g, R.drawable.icon_home_btn_7_w },
        { R.drawable.icon_home_btn_8_b, R.drawable.icon_home_btn_8_g, R.drawable.icon_home_btn_8_w },
        { R.drawable.icon_home_btn_9_b, R.drawable.icon_home_btn_9_g, R.drawable.icon_home_btn_9_w },
        { R.drawable.icon_home_btn_10_b, R.drawable.icon_home_btn_10_g, R.drawable.icon_home_btn_10_w },
        { R.drawable.icon_home_btn_11_b, R.drawable.icon_home_btn_11_g, R.drawable.icon_home_btn_11_w },
        { R.drawable.icon_home_btn_12_b, R.drawable.icon_home_btn_12_g, R.drawable.icon_home_btn_12_w },
        { R.drawable.icon_home_btn_13_b, R.drawable.icon_home_btn_13_g, R.drawable.icon_home_btn_13_w },
        { R.drawable.icon_home_btn_14_b, R.drawable.icon_home_btn_14_g, R.drawable.icon_home_btn_14_w },
        { R.drawable.icon_home_btn_15_b, R.drawable.icon_home_btn_15_g, R.drawable.icon_home_btn_15_w },
        { R.drawable.icon_home_btn_16_b, R.drawable.icon_home_btn_16_g, R.drawable.icon_home_btn_16_w },
        { R.drawable.icon_home_btn_17_b, R.drawable.icon_home_btn_17_g, R.drawable.icon_home_btn_17_w },
        { R.drawable.icon_home_btn_18_b, R.drawable.icon_home_btn_18_g, R.drawable.icon_home_btn_18_w },
        { R.drawable.icon_home_btn_19_b, R.drawable.icon_home_btn_19_g, R.drawable.icon_home_btn_19_w },
        { R.drawable.icon_home_btn_20_b, R.drawable.icon_home_btn_20_g, R.drawable.icon_home_btn_20_w },};

    /* Configuration */
    public Context mContext;
    /**
     * Holds every button name, icon number, app list, chooser flag and shortcut slot; each edit is
     * stored here before the views are rebuilt from it.
     */
    public PrefHomeSettings mPrefs;
    /**
     * Only the home edit restriction is read from it: once in setupViews, and again on every
     * shortcut long press.
     */
    public PrefAdminSettings mAdminPrefs;

    /* UI */
    public TextView mDate;
    public TextView mTime;
    /**
     * Opens the app list; hidden together with space1 when home editing is restricted.
     */
    public Button mApps;
    public Button mMenu;
    public LinearLayout mDateTime;
    /**
     * Only looked up in TYPE_2; it starts hidden and is swapped with the button area while a
     * shortcut is being dragged.
     */
    public ImageView mTrashView;
    /**
     * Replaced on each rebuildButtons call with one entry per built button; only its size is used,
     * as the loop bound for the badges in notifyPageSelected.
     */
    public List<SimpleButtonItem> mSimpleButtons;
    /**
     * After reloadShortcuts it holds exactly twelve entries with the list index equal to the slot
     * number; it stays null in the TYPE_1 layout.
     */
    public List<ShortcutSlot> mShortcuts;
    public View mView;
    /**
     * Source of the shortcut drag in progress: set on a shortcut long press or by
     * notifyNewAppShortcutSetup, read by the trash drop and handleShortcutDrop, and cleared at
     * ACTION_DRAG_ENDED on a shortcut icon.
     */
    public PendingDrag mPendingDrag;
    /**
     * Slot of the last long press on an empty shortcut; notifyNewAppShortcutSetup places the
     * chosen app there unless the type is TAKE_APPLIST.
     */
    public int mPendingSlot;
    /**
     * One AppInfo with all fields null, shared by every slot that is cleared or vacated; it is
     * created only for TYPE_2 and after the first reloadShortcuts.
     */
    public AppInfo mEmptyInfo;
    /**
     * Overwritten in onCreateView with the normalized layout type; the shortcut methods return at
     * once unless it equals TYPE_2.
     */
    public int mLayoutType = Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_1;

    public HomeFragment() {
        new Handler();
    }

    /**
     * Creates a home fragment for the given page.
     *
     * @param page page number
     * @return the new fragment
     */
    public static HomeFragment newInstance(int page) {
        // The page number is kept in the arguments bundle under the key "page", which the
        // framework restores when it recreates the fragment.
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The application context outlives the activity; mContext being null is also how
        // notifyTimeTick and notifyPageSelected detect that the view has not been built yet.
        mContext = getActivity().getApplicationContext();
        mPrefs = new PrefHomeSettings(mContext);
        mAdminPrefs = new PrefAdminSettings(mContext);

        // Fall back to layout type 2 for unknown values
        int layoutType = mPrefs.getHomeLayoutType();
        // Any value other than TYPE_1 or TYPE_2 is replaced by TYPE_1, so the rest of the class
        // only has to test for TYPE_2.
        if (layoutType != Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_1
            && layoutType != Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_2) {
            layoutType = Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_1;
        }
        mLayoutType = layoutType;

        // Inflate the layout for the theme (1: black, 2: gray, 3: white)
        int theme = mPrefs.getHomeTheme();
        // The layout type picks the layout1 or layout2 family and the theme picks its variant; an
        // unknown theme is logged and gets the black variant of that family.
        if (mLayoutType == Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_1) {
            switch(theme) {
                case Const.COMMON_DEF_HOME_THEME_TYPE_1:
                    mView = inflater.inflate(R.layout.fragment_home_layout1_b, container, false);
                    break;
                case Const.COMMON_DEF_HOME_THEME_TYPE_2:
                    mView = inflater.inflate(R.layout.fragment_home_layout1_g, container, false);
                    break;
                case Const.COMMON_DEF_HOME_THEME_TYPE_3:
                    mView = inflater.inflate(R.layout.fragment_home_layout1_w, container, false);
                    break;
                default:
                    Log.e("BHSSimple", "Unknown Theme: " + theme);
                    mView = inflater.inflate(R.layout.fragment_home_layout1_b, container, false);
                    break;
            }
        } else {
            switch(theme) {
                case Const.COMMON_DEF_HOME_THEME_TYPE_1:
                    mView = inflater.inflate(R.layout.fragment_home_layout2_b, container, false);
                    break;
                case Const.COMMON_DEF_HOME_THEME_TYPE_2:
                    mView = inflater.inflate(R.layout.fragment_home_layout2_g, container, false);
                    break;
                case Const.COMMON_DEF_HOME_THEME_TYPE_3:
                    mView = inflater.inflate(R.layout.fragment_home_layout2_w, container, false);
                    break;
                default:
                    Log.e("BHSSimple", "Unknown Theme: " + theme);
                    mView = inflater.inflate(R.layout.fragment_home_layout2_b, container, false);
                    break;
            }
        }

        // setupViews needs mView to exist, so it runs after inflation; the theme is passed on
        // because the button icons are chosen per theme.
        setupViews(theme);
        if (mLayoutType == Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_2) {
            setupTrash();
            // reloadShortcuts runs before mEmptyInfo is assigned, so that field is still null
            // during this first load and is set only afterwards.
            reloadShortcuts();
            mEmptyInfo = new AppInfo(null, null, null, null);
        }

        // Looked up last; until both are set, notifyTimeTick returns early.
        mDate = (TextView) mView.findViewById(R.id.textview_home_date);
        mTime = (TextView) mView.findViewById(R.id.textview_home_time);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the clock at once on resume instead of leaving the old text until the next
        // tick.
        notifyTimeTick();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void notifyTimeTick() {
        // Guards against calls that arrive before onCreateView has set the context and the date
        // view.
        if (mContext == null || mDate == null) {
            Log.e("BHSSimple", "mContext == null");
            return;
        }

        Date d = new Date();
        // The formats are read from string resources and rebuilt on every tick, so a locale or
        // resource change shows up at the next refresh.
        SimpleDateFormat dateformat = new SimpleDateFormat(getResources().getString(R.string.home_date_format));
        SimpleDateFormat timeformat = new SimpleDateFormat(getResources().getString(R.string.home_time_format));

        String date = dateformat.format(d);
        String time = timeformat.format(d);

        mDate.setText(date);
        mTime.setText(time);
    }

    @Override
    public void notifyPageSelected() {
        // notifyPageSelected dereferences mSimpleButtons and mView, so it bails out before the
        // view is built.
        if (mContext == null) {
            Log.e("BHSSimple", "mContext == null");
            return;
        }

        // New missed calls show the badge of each button that has the dial routing.
        boolean hasNewMissedCall = false;
        // Without READ_CALL_LOG the flag stays false and every badge is set invisible.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG)
                == PackageManager.PERMISSION_GRANTED) {
            // Requests only the _ID column of rows whose type is missed and whose NEW flag is "1";
            // the row count alone decides the flag.
            Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[] { CallLog.Calls._ID },
                    CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                    new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" }, null);
            if (cursor != null) {
                hasNewMissedCall = cursor.getCount() > 0;
                // The cursor is closed right after counting because only the count is needed.
                cursor.close();
            }
        }
        for (int i = 0; i < mSimpleButtons.size(); i++) {
            boolean isDial;
            // In first-name mode a button counts as a dial button when its app list holds a dialer
            // activity; otherwise only its icon number is compared with the fixed phone icon.
            if (mPrefs.isSimpleButtonFirstName()) {
                isDial = containsDialer(mPrefs.getSimpleButtonApps(i));
            } else {
                isDial = mPrefs.getSimpleButtonIconNo(i) == Const.COMMON_DEF_SIMPLE_FIXED_BUTTON_PHONE;
            }
            // badgeIds[i] pairs with buttonIds[i]; a badge is shown only when new missed calls
            // exist and the button dials, e.g. with two unread missed calls only the dial buttons
            // show it.
            mView.findViewById(badgeIds[i]).setVisibility(
                    hasNewMissedCall && isDial ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void notifyUpdateApplication() {
        // Shortcuts exist only in layout type 3
        if (mLayoutType != Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_2) {
            return;
        }

        // Re-reads all twelve slots from preferences and rebinds their views and listeners.
        reloadShortcuts();
    }

    @Override
    public void notifyNewAppShortcutSetup(AppInfo appInfo, Const.COMMON_APP_SHORTCUT_DISPOSE_TYPE type) {
        // Shortcuts exist only in layout type 3
        if (mLayoutType != Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_2) {
            return;
        }

        // TAKE_APPLIST does not store anything yet: it prepares a pending drag with fromAppList
        // set and slot 0, so a later drop on an empty shortcut icon adds the app through
        // handleShortcutDrop.
        if (type == Const.COMMON_APP_SHORTCUT_DISPOSE_TYPE.TAKE_APPLIST) {
            mPendingDrag = new PendingDrag(appInfo, 0, true);
        } else {
            // Any other type stores the app straight into mPendingSlot, the slot recorded by the
            // last long press on an empty shortcut.
            addShortcut(appInfo, mPendingSlot);
        }
    }

    /**
     * Maps a fixed icon number to its click listener; an unknown number is logged and yields null,
     * which leaves the button with no click handling.
     */
    public final View.OnClickListener createButtonListener(int iconId) {
        View.OnClickListener listener = null;
        switch (iconId) {
            case Const.COMMON_DEF_SIMPLE_FIXED_BUTTON_PHONE:
                listener = new DialButtonListener();
                break;
            case Const.COMMON_DEF_SIMPLE_FIXED_BUTTON_MAIL:
                listener = new MailButtonListener();
                break;
            case Const.COMMON_DEF_SIMPLE_FIXED_BUTTON_CONTACT:
                listener = new ContactsButtonListener();
                break;
            case Const.COMMON_DEF_SIMPLE_FIXED_BUTTON_BROWSER:
                listener = new BrowserButtonListener();
                break;
            case Const.COMMON_DEF_SIMPLE_FIXED_BUTTON_CALENDAR:
                listener = new CalendarButtonListener();
                break;
            case Const.COMMON_DEF_SIMPLE_FIXED_BUTTON_MAP:
                listener = new MapButtonListener();
                break;
            default:
                Log.e("BHSSimple", "Unknown button Id = " + iconId);
                break;
        }
        return listener;
    }

    /**
     * Maps a button constant to the matching SelectAppDialogFragment type; an unknown value is
     * logged and falls back to BUTTON_1.
     */
    public final TYPE toDialogType(int buttonNo) {
        TYPE type = TYPE.BUTTON_1;
        switch (buttonNo) {
            case Const.COMMON_DEF_SIMPLE_FIXED_BUTTON_1:
                type = TYPE.BUTTON_1;
                break;
            case Const.COMMON_DEF_SIMPLE_FIXED_BUTTON_2:
                type = TYPE.BUTTON_2;
                break;
            case Const.COMMON_DEF_SIMPLE_FIXED_BUTTON_3:
                type = TYPE.BUTTON_3;
                break;
            case Const.COMMON_DEF_SIMPLE_FIXED_BUTTON_4:
                type = TYPE.BUTTON_4;
                break;
            case Const.COMMON_DEF_SIMPLE_FIXED_BUTTON_5:
                type = TYPE.BUTTON_5;
                break;
            case Const.COMMON_DEF_SIMPLE_FIXED_BUTTON_6:
                type = TYPE.BUTTON_6;
                break;
            default:
                Log.e("BHSSimple", "Unknown button No = " + buttonNo);
                break;
        }
        return type;
    }

    /**
     * Returns true as soon as one entry matches the fixed list of dialer packages or
     * package/activity pairs; an empty list, or one whose entries all lack a component, returns
     * false.
     */
    public final boolean containsDialer(List<AppInfo> infoList) {
        boolean result = false;
        for (AppInfo info : infoList) {
            // Entries without a component are skipped rather than compared, which avoids
            // dereferencing a null ComponentName.
            if (info.mComponentName == null) {
                continue;
            }

            String packageName = info.mComponentName.getPackageName();
            String className = info.mComponentName.getClassName();

            // The platform dialer packages match on the package alone; the other entries must
            // match both package and activity class.
            if (packageName.equals("com.android.dialer")
                    || packageName.equals("com.google.android.dialer")) {
                result = true;
            } else if (packageName.equals("com.sonyericsson.android.socialphonebook")
                    && className.equals("com.sonyericsson.android.socialphonebook.DialerEntryActivity")) {
                result = true;
            } else if (packageName.equals("com.sonymobile.android.dialer")
                    && (className.equals("com.android.dialer.DialtactsActivity")
                    || className.equals("com.android.dialer.main.impl.MainActivity"))) {
                result = true;
            } else if (packageName.equals("com.android.incallui")
                    && className.equals("com.android.incallui.DialerLauncher")) {
                result = true;
            } else if (packageName.equals("com.android.contacts")
                    && className.equals("com.android.contacts.activities.DialtactsActivity")) {
                result = true;
            } else {
                // No match: go on to the next entry; every matching branch falls through to the
                // break below.
                continue;
            }
            break;
        }
        return result;
    }

    /**
     * Click handler for first-name-mode buttons whose apps contain no dialer.
     */
    public class CommonButtonListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Log.d("BHSSimple", "Common Button Click Listener");
            // Hides this button's missed-call badge before anything is launched.
            hideBadge(v.getId());

            int buttonNo = findButtonIndex(v.getId());
            // launchApp returns false when it cannot launch for this button's type, and only then
            // is the selection dialog shown for the same type.
            if (!SelectAppDialogFragment.launchApp(getActivity(), toDialogType(buttonNo))) {
                SelectAppDialogFragment
                        .newInstance(toDialogType(buttonNo))
                        .show(getActivity().getFragmentManager(), "");
            }
        }
    }

    /**
     * Click handler for the fixed phone icon; it picks the activity to start from the badge state,
     * SDK level and device model.
     */
    public class DialButtonListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            int buttonNo = findButtonIndex(v.getId());
            // The badge's visibility, set by notifyPageSelected, is the signal for unread missed
            // calls; with it shown, the listed models are sent to a model-specific dialer activity
            // instead of the usual phone app.
            TextView badge = (TextView) mView.findViewById(badgeIds[buttonNo]);

            /* Nexus 5? */
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && Build.MODEL.equals("Nexus 5")
                && badge.getVisibility() == View.VISIBLE) {
                // Launches through LauncherAppsCompat only when it reports the activity enabled
                // for the current user; otherwise the phone chooser dialog is shown.
                ComponentName componentName = new ComponentName("com.google.android.dialer", "com.android.dialer.calllog.CallLogActivity");
                UserHandleCompat user = UserHandleCompat.myUserHandle();
                LauncherAppsCompat launcher = LauncherAppsCompat.getInstance(mContext);
                if (launcher.isActivityEnabled(componentName, user)) {
                    launcher.startMainActivity(componentName, user, null, null);
                } else {
                    startDialApp();
                }
            /* 403SH, 404SH, 502SH, 503SH, 506SH, 603SH? */
            } else if ((Build.MODEL.equals("403SH")
                        || Build.MODEL.equals("404SH")
                        || Build.MODEL.equals("502SH")
                        || Build.MODEL.equals("503SH")
                        || Build.MODEL.equals("506SH")
                        || Build.MODEL.equals("603SH"))
                    && badge.getVisibility() == View.VISIBLE) {
                // The outer condition already required the badge, so only the SDK level picks
                // between the two intents here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && badge.getVisibility() == View.VISIBLE) {
                    // The activity is named by explicit package and class; when it does not exist
                    // startActivity throws and the catch falls back to the chooser.
                    Intent intent = new Intent();
                    intent.setClassName("com.android.dialer", "com.android.dialer.activities.DialtactsActivity");
                    intent.setAction("ACTION_SHOW_TAB");
                    intent.putExtra("EXTRA_SHOW_TAB", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        startDialApp();
                    }
                } else {
                    // Below SDK 26 these models get a plain ACTION_MAIN intent aimed at a fixed
                    // dialer component.
                    ComponentName cname = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsIncomingCalllogActivity");
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cname);
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        startDialApp();
                    }
                }
            /* M305? */
            } else if (Build.MODEL.equals("M305")
                    && badge.getVisibility() == View.VISIBLE) {
                // Same enabled-check-then-launch pattern as the first branch, with a different
                // call log component.
                ComponentName componentName = new ComponentName("com.android.dialer", "com.android.dialer.calllog.CallLogActivity");
                UserHandleCompat user = UserHandleCompat.myUserHandle();
                LauncherAppsCompat launcher = LauncherAppsCompat.getInstance(mContext);
                if (launcher.isActivityEnabled(componentName, user)) {
                    launcher.startMainActivity(componentName, user, null, null);
                } else {
                    startDialApp();
                }
            /* Lollipop? */
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    /* 402SO, 501SO, 502SO? */
                    && !((Build.MODEL.equals("402SO")
                            || Build.MODEL.equals("501SO")
                            || Build.MODEL.equals("502SO"))
                            && badge.getVisibility() == View.VISIBLE)
                    /* 601SO, 701SO? */
                    && !((Build.MODEL.equals("601SO") || Build.MODEL.equals("701SO"))
                            && badge.getVisibility() == View.VISIBLE)
                    /* 702SO, 801SO? */
                    && !((Build.MODEL.equals("702SO") || Build.MODEL.equals("801SO"))
                            && badge.getVisibility() == View.VISIBLE)
                    /* 601HT? */
                    && !(Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                            && Build.MODEL.equals("601HT") && badge.getVisibility() == View.VISIBLE)
                    /* BLA-L09, 704HW? */
                    && !(Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                            && (Build.MODEL.equals("BLA-L09")
                            || Build.MODEL.equals("704HW")) && badge.getVisibility() == View.VISIBLE)
                    /* Oreo or later? */
                    && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && badge.getVisibility() == View.VISIBLE)) {
                // try launching the phone app first
                if (SelectAppDialogFragment.launchApp(getActivity(), TYPE.PHONE)) {
                    // Reached on SDK 21 and above whenever none of the badge cases listed in the
                    // condition applies, which covers every click with the badge hidden; a
                    // successful launch ends the click here.
                    return;
                }

                // otherwise let the user pick a phone app
                startDialApp();
                // This return keeps the second chain below from running; the model branches of the
                // first chain have no return, so after them the second chain is evaluated as well.
                return;
            }
            /* Before Lollipop, or "402SO", "501SO", "502SO" with badge? */
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    || ((Build.MODEL.equals("402SO") || Build.MODEL.equals("501SO") || Build.MODEL.equals("502SO"))
                    && badge.getVisibility() == View.VISIBLE)) {
                // Below SDK 21, and for the first listed model group with the badge shown, the
                // dialer is opened through the standard ACTION_CALL_BUTTON intent; a missing
                // handler falls back to the chooser.
                Intent intent = new Intent(Intent.ACTION_CALL_BUTTON);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    startDialApp();
                }
            /* 601SO, 701SO? */
            } else if ((Build.MODEL.equals("601SO") || Build.MODEL.equals("701SO"))
                    && badge.getVisibility() == View.VISIBLE) {
                // Each remaining branch targets one explicit dialer activity for a model group or
                // SDK level with the badge shown, adds EXTRA_SHOW_TAB set to 1, and falls back to
                // startDialApp when startActivity throws.
                ComponentName cname = new ComponentName("com.sonymobile.android.dialer", "com.android.dialer.DialtactsActivity");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cname);
                intent.putExtra("EXTRA_SHOW_TAB", 1);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    startDialApp();
                }
            /* 702SO, 801SO? */
            } else if ((Build.MODEL.equals("702SO") || Build.MODEL.equals("801SO"))
                    && badge.getVisibility() == View.VISIBLE) {
                ComponentName cname = new ComponentName("com.sonymobile.android.dialer", "com.android.dialer.app.DialtactsActivity");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cname);
                intent.putExtra("EXTRA_SHOW_TAB", 1);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    startDialApp();
                }
            /* 601HT? */
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                    && Build.MODEL.equals("601HT") && badge.getVisibility() == View.VISIBLE) {
                // Only at exactly SDK 26 (O); on other SDK levels this model goes on to the later
                // branches.
                ComponentName cname = new ComponentName("com.android.incallui", "com.android.incallui.DialerLauncher");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cname);
                intent.putExtra("EXTRA_SHOW_TAB", 1);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    startDialApp();
                }
            /* BLA-L09, 704HW? */
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                    && (Build.MODEL.equals("BLA-L09")
                    || Build.MODEL.equals("704HW"))
                    && badge.getVisibility() == View.VISIBLE) {
                ComponentName cname = new ComponentName("com.android.contacts", "com.android.contacts.activities.DialtactsActivity");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cname);
                intent.putExtra("EXTRA_SHOW_TAB", 1);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    startDialApp();
                }
            /* Oreo or later? */
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && badge.getVisibility() == View.VISIBLE) {
                // Catch-all for SDK 26 and above with the badge shown, used when no model check
                // above matched.
                Intent intent = new Intent();
                intent.setClassName("com.android.dialer", "com.android.dialer.app.DialtactsActivity");
                intent.setAction("ACTION_SHOW_TAB");
                intent.putExtra("EXTRA_SHOW_TAB", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    startDialApp();
                }
            }
        }
    }

    /**
     * Mail button: hides the badge, then launches the MAIL app or asks the user to pick one.
     */
    public class MailButtonListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Log.d("BHSSimple", "Mail Button Click Listener");
            hideBadge(v.getId());

            if (!SelectAppDialogFragment.launchApp(getActivity(), TYPE.MAIL)) {
                SelectAppDialogFragment.newInstance(TYPE.MAIL)
                        .show(getActivity().getFragmentManager(), "");
            }
        }
    }

    /**
     * Contacts button: same launch-or-choose pattern with the CONTACTS type.
     */
    public class ContactsButtonListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Log.d("BHSSimple", "Contacts Button Click Listener");
            hideBadge(v.getId());

            if (!SelectAppDialogFragment.launchApp(getActivity(), TYPE.CONTACTS)) {
                SelectAppDialogFragment.newInstance(TYPE.CONTACTS)
                        .show(getActivity().getFragmentManager(), "");
            }
        }
    }

    /**
     * Browser button: same launch-or-choose pattern with the BROWSER type.
     */
    public class BrowserButtonListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Log.d("BHSSimple", "Browser Button Click Listener");
            hideBadge(v.getId());

            if (!SelectAppDialogFragment.launchApp(getActivity(), TYPE.BROWSER)) {
                SelectAppDialogFragment.newInstance(TYPE.BROWSER)
                        .show(getActivity().getFragmentManager(), "");
            }
        }
    }

    /**
     * Calendar button: same launch-or-choose pattern with the CALENDAR type.
     */
    public class CalendarButtonListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Log.d("BHSSimple", "Calendar Button Click Listener");
            hideBadge(v.getId());

            if (!SelectAppDialogFragment.launchApp(getActivity(), TYPE.CALENDAR)) {
                SelectAppDialogFragment.newInstance(TYPE.CALENDAR)
                        .show(getActivity().getFragmentManager(), "");
            }
        }
    }

    /**
     * Map button: same launch-or-choose pattern with the MAP type.
     */
    public class MapButtonListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            Log.d("BHSSimple", "Map Button Click Listener");
            hideBadge(v.getId());

            if (!SelectAppDialogFragment.launchApp(getActivity(), TYPE.MAP)) {
                SelectAppDialogFragment.newInstance(TYPE.MAP)
                        .show(getActivity().getFragmentManager(), "");
            }
        }
    }

    /**
     * Installed in first-name mode when a button's app list contains a dialer; its routing matches
     * DialButtonListener except in the general SDK 21+ case.
     */
    public class ConfigurableDialButtonListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // The 0-based index from findButtonIndex selects both the badge and, through
            // toDialogType, this button's configured apps.
            int buttonNo = findButtonIndex(v.getId());
            TextView badge = (TextView) mView.findViewById(badgeIds[buttonNo]);

            /* Nexus 5? */
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP
                && Build.MODEL.equals("Nexus 5")
                && badge.getVisibility() == View.VISIBLE) {
                ComponentName componentName = new ComponentName("com.google.android.dialer", "com.android.dialer.calllog.CallLogActivity");
                UserHandleCompat user = UserHandleCompat.myUserHandle();
                LauncherAppsCompat launcher = LauncherAppsCompat.getInstance(mContext);
                if (launcher.isActivityEnabled(componentName, user)) {
                    launcher.startMainActivity(componentName, user, null, null);
                } else {
                    startDialApp();
                }
            /* 403SH, 404SH, 502SH, 503SH, 506SH, 603SH? */
            } else if ((Build.MODEL.equals("403SH")
                        || Build.MODEL.equals("404SH")
                        || Build.MODEL.equals("502SH")
                        || Build.MODEL.equals("503SH")
                        || Build.MODEL.equals("506SH")
                        || Build.MODEL.equals("603SH"))
                    && badge.getVisibility() == View.VISIBLE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && badge.getVisibility() == View.VISIBLE) {
                    Intent intent = new Intent();
                    intent.setClassName("com.android.dialer", "com.android.dialer.activities.DialtactsActivity");
                    intent.setAction("ACTION_SHOW_TAB");
                    intent.putExtra("EXTRA_SHOW_TAB", 1);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        startDialApp();
                    }
                } else {
                    ComponentName cname = new ComponentName("com.android.dialer", "com.android.dialer.DialtactsIncomingCalllogActivity");
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(cname);
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        startDialApp();
                    }
                }
            /* M305? */
            } else if (Build.MODEL.equals("M305")
                    && badge.getVisibility() == View.VISIBLE) {
                ComponentName componentName = new ComponentName("com.android.dialer", "com.android.dialer.calllog.CallLogActivity");
                UserHandleCompat user = UserHandleCompat.myUserHandle();
                LauncherAppsCompat launcher = LauncherAppsCompat.getInstance(mContext);
                if (launcher.isActivityEnabled(componentName, user)) {
                    launcher.startMainActivity(componentName, user, null, null);
                } else {
                    startDialApp();
                }
            /* Lollipop? */
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                    /* 402SO, 501SO, 502SO? */
                    && !((Build.MODEL.equals("402SO")
                            || Build.MODEL.equals("501SO")
                            || Build.MODEL.equals("502SO"))
                            && badge.getVisibility() == View.VISIBLE)
                    /* 601SO, 701SO? */
                    && !((Build.MODEL.equals("601SO") || Build.MODEL.equals("701SO"))
                            && badge.getVisibility() == View.VISIBLE)
                    /* 702SO, 801SO? */
                    && !((Build.MODEL.equals("702SO") || Build.MODEL.equals("801SO"))
                            && badge.getVisibility() == View.VISIBLE)
                    /* 601HT? */
                    && !(Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                            && Build.MODEL.equals("601HT") && badge.getVisibility() == View.VISIBLE)
                    /* BLA-L09, 704HW? */
                    && !(Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                            && (Build.MODEL.equals("BLA-L09")
                            || Build.MODEL.equals("704HW")) && badge.getVisibility() == View.VISIBLE)
                    /* Oreo or later? */
                    && !(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && badge.getVisibility() == View.VISIBLE)) {
                // try launching the apps set for this button first
                if (SelectAppDialogFragment.launchApp(getActivity(), toDialogType(buttonNo))) {
                    // Launches the apps stored for this button rather than the fixed PHONE type;
                    // only when that fails is the phone chooser offered.
                    return;
                }

                // otherwise let the user pick a phone app
                startDialApp();
                return;
            }
            /* Before Lollipop, or "402SO", "501SO", "502SO" with badge? */
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                    || ((Build.MODEL.equals("402SO") || Build.MODEL.equals("501SO") || Build.MODEL.equals("502SO"))
                    && badge.getVisibility() == View.VISIBLE)) {
                Intent intent = new Intent(Intent.ACTION_CALL_BUTTON);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    startDialApp();
                }
            /* 601SO, 701SO? */
            } else if ((Build.MODEL.equals("601SO") || Build.MODEL.equals("701SO"))
                    && badge.getVisibility() == View.VISIBLE) {
                ComponentName cname = new ComponentName("com.sonymobile.android.dialer", "com.android.dialer.DialtactsActivity");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cname);
                intent.putExtra("EXTRA_SHOW_TAB", 1);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    startDialApp();
                }
            /* 702SO, 801SO? */
            } else if ((Build.MODEL.equals("702SO") || Build.MODEL.equals("801SO"))
                    && badge.getVisibility() == View.VISIBLE) {
                ComponentName cname = new ComponentName("com.sonymobile.android.dialer", "com.android.dialer.app.DialtactsActivity");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cname);
                intent.putExtra("EXTRA_SHOW_TAB", 1);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    startDialApp();
                }
            /* 601HT? */
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                    && Build.MODEL.equals("601HT") && badge.getVisibility() == View.VISIBLE) {
                ComponentName cname = new ComponentName("com.android.incallui", "com.android.incallui.DialerLauncher");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cname);
                intent.putExtra("EXTRA_SHOW_TAB", 1);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    startDialApp();
                }
            /* BLA-L09, 704HW? */
            } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                    && (Build.MODEL.equals("BLA-L09")
                    || Build.MODEL.equals("704HW"))
                    && badge.getVisibility() == View.VISIBLE) {
                ComponentName cname = new ComponentName("com.android.contacts", "com.android.contacts.activities.DialtactsActivity");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cname);
                intent.putExtra("EXTRA_SHOW_TAB", 1);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    startDialApp();
                }
            /* Oreo or later? */
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && badge.getVisibility() == View.VISIBLE) {
                Intent intent = new Intent();
                intent.setClassName("com.android.dialer", "com.android.dialer.app.DialtactsActivity");
                intent.setAction("ACTION_SHOW_TAB");
                intent.putExtra("EXTRA_SHOW_TAB", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    startDialApp();
                }
            }
        }
    }

    /**
     * Holds no state: the constructor arguments are not stored, so the list entries serve only to
     * count the buttons.
     */
    public class SimpleButtonItem {
        public SimpleButtonItem(String name, int iconNo) {
        }
    }

    /**
     * Linear search over the six button ids; an unknown id returns 0, so lookups into badgeIds and
     * toDialogType stay in range. Example: the id of button_home_3 returns 2.
     */
    public final int findButtonIndex(int id) {
        int ret = 0;
        for (int i = 0; i < 6; i++) {
            if (buttonIds[i] == id) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    /**
     * Wires the simple buttons, the app-list and menu buttons, the spacing that depends on the
     * edit restriction, and the date/time area that opens the calendar.
     */
    public final void setupViews(final int theme) {
        rebuildButtons(theme);

        // App list button
        mApps = (Button) mView.findViewById(R.id.button_home_apps);
        // The host activity must be a HomeActivity, otherwise the cast throws; the list opens in
        // NORMAL start mode.
        mApps.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).showAppListScreen(true, Const.COMMON_APPLIST_SCREEN_START_TYPE.NORMAL);
            }
        });

        // Menu button
        mMenu = (Button) mView.findViewById(R.id.button_menu_apps);
        // Opens the activity's options menu, so the menu items come from the activity.
        mMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().openOptionsMenu();
            }
        });

        // Hide the app list button when home editing is restricted
        boolean isEditRestricted = mAdminPrefs.getHomeEditRestriction();
        Space space1 = (Space)mView.findViewById(R.id.space1_home_apps);
        Space space2 = (Space)mView.findViewById(R.id.space2_home_apps);
        Space space3 = (Space)mView.findViewById(R.id.space3_home_apps);
        // A single LayoutParams object is given to both space2 and space3, so the two always get
        // the same weight.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With editing restricted the app-list button and space1 are removed and space2 and space3
        // get weight 2 instead of 1, so the row's space is shared among fewer items.
        if (isEditRestricted) {
            mApps.setVisibility(View.GONE);
            space1.setVisibility(View.GONE);
            layoutParams.weight = 2;
            space2.setLayoutParams(layoutParams);
            space3.setLayoutParams(layoutParams);
        } else {
            mApps.setVisibility(View.VISIBLE);
            space1.setVisibility(View.VISIBLE);
            layoutParams.weight = 1;
            space2.setLayoutParams(layoutParams);
            space3.setLayoutParams(layoutParams);
        }

        // Date and time area opens the calendar
        mDateTime = (LinearLayout) mView.findViewById(R.id.date_and_time);
        // The calendar dialog opens with today's date and cannot be dismissed by back or outside
        // touch.
        mDateTime.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prevent quick time-lapsed twice tap.
                Handler handler = new Handler();
                // The area stays disabled for one second so a quick double tap cannot open two
                // dialogs.
                mDateTime.setEnabled(false);

                Calendar calender = Calendar.getInstance();
                int year = calender.get(Calendar.YEAR);
                // Calendar.MONTH is 0-based, so January becomes 1 here; the dialog receives a
                // 1-based month.
                int month = calender.get(Calendar.MONTH) + 1;
                int day = calender.get(Calendar.DATE);
                DialogFragment dialog = SimpleCalendarDialogFragment.newInstance(year, month, day);
                dialog.setCancelable(false);
                dialog.show(getFragmentManager(), "calendar");

                // The Handler was created on the UI thread inside onClick, so the re-enable runs
                // there too, 1000 ms later.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDateTime.setEnabled(true);
                    }
                }, 1000);
            }
        });
    }

    /**
     * Rebuilds every button's text, icon and click, long-click and drag listeners from
     * preferences; it runs from setupViews and again after each drop, and it replaces
     * mSimpleButtons instead of appending to it.
     */
    public final void rebuildButtons(final int theme) {
        // TYPE_2 uses its own button maximum; the count must not exceed the six entries of
        // buttonIds and badgeIds.
        int count = Const.COMMON_DEF_SIMPLE_LAYOUT_TYPE_1_FIXED_BUTTON_MAX;
        if (mLayoutType == Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_2) {
            count = Const.COMMON_DEF_SIMPLE_LAYOUT_TYPE_2_FIXED_BUTTON_MAX;
        }
        mSimpleButtons = new ArrayList<SimpleButtonItem>();
        for (int i = 0; i < count; i++) {
            Button button = (Button) mView.findViewById(buttonIds[i]);

            String title = "";
            int iconId = 0;
            // In first-name mode, a button with no apps gets its stored text and icon but no click
            // listener. It still gets drag handling and a list entry.
            if (mPrefs.isSimpleButtonFirstName()) {
                title = mPrefs.getSimpleButtonName(i);
                iconId = mPrefs.getSimpleButtonIconNo(i);
                List<AppInfo> info = mPrefs.getSimpleButtonApps(i);
                // A first-name button with no apps keeps its text and icon but gets no click
                // listener, so tapping it does nothing.
                if (info.size() == 0) {
                    Log.e("BHSSimple", "Not setting pakageName.");
                    button.setOnClickListener(null);
                } else {
                    // A button whose apps include a dialer gets the dial routing with missed-call
                    // handling; any other app list gets the generic launcher.
                    if (containsDialer(info)) {
                        button.setOnClickListener(new ConfigurableDialButtonListener());
                    } else {
                        button.setOnClickListener(new CommonButtonListener());
                    }
                }
                button.setText(title);
                // Passing the app list lets createButtonIcon use the first app's own icon when the
                // stored icon number is 0.
                Drawable drawableIcon = createButtonIcon(i, theme, info);
                button.setCompoundDrawables(null, drawableIcon, null, null);
            } else {
                title = mPrefs.getSimpleButtonName(i);
                iconId = mPrefs.getSimpleButtonIconNo(i);

                // A null list sends createButtonIcon down the bundled icon path chosen by icon
                // number and theme.
                Drawable drawableIcon = createButtonIcon(i, theme, null);
                button.setCompoundDrawables(null, drawableIcon, null, null);

                button.setText(title);

                // In this mode the click behavior comes only from the icon number, e.g. the phone
                // icon always gets DialButtonListener.
                button.setOnClickListener(createButtonListener(iconId));
            }

            mSimpleButtons.add(new SimpleButtonItem(title, iconId));

            final int index = i;
            // Drag data: item 0 is the drag kind (1 = simple button), item 1 the button index
            button.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // newPlainText puts the kind "1" in item 0 and addItem appends the index as
                    // item 1; the drop handler reads them in that order. Example: long pressing
                    // the fourth button sends "1" then "3".
                    ClipData.Item item1 = new ClipData.Item(String.valueOf(index));

                    ClipData clipData = ClipData.newPlainText("text", String.valueOf(1));
                    clipData.addItem(item1);

                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
                    // No local state is passed, so everything the drop needs travels in the
                    // ClipData.
                    v.startDrag(clipData, shadowBuilder, null, 0);
                    return true;
                }
            });
            button.setOnDragListener(new OnDragListener() {
                @Override
                public boolean onDrag(View v, DragEvent event) {
                    switch (event.getAction()) {
                    case DragEvent.ACTION_DRAG_STARTED:
                        break;
                    case DragEvent.ACTION_DROP:
                        ClipData clipData = event.getClipData();
                        CharSequence type = clipData.getItemAt(0).coerceToText(mContext);
                        // Shortcut drags carry kind "2" and are rejected here with a failure
                        // toast, leaving the buttons unchanged.
                        if (Integer.valueOf(type.toString()).intValue() != 1) {
                            Toast.makeText(mContext, R.string.toast_add_failed, Toast.LENGTH_LONG).show();
                            break;
                        }

                        CharSequence data = clipData.getItemAt(1).coerceToText(mContext);
                        int draggedIndex = Integer.valueOf(data.toString()).intValue();
                        if (draggedIndex != index) {
                            // Swap of two buttons. The target's values (index) go into the n*
                            // locals, the target is overwritten with the dragged button's values
                            // (draggedIndex), and then the locals are written to the dragged slot.
                            // Reordering these writes loses one button's settings.
                            if (mPrefs.isSimpleButtonFirstName()) {
                                String nName = mPrefs.getSimpleButtonName(index);
                                int nIcon = mPrefs.getSimpleButtonIconNo(index);
                                boolean nChooser = mPrefs.getSimpleButtonChooserFlag(index);
                                List<AppInfo> nApps = mPrefs.getSimpleButtonApps(index);

                                mPrefs.setSimpleButtonName(index, mPrefs.getSimpleButtonName(draggedIndex));
                                mPrefs.setSimpleButtonIconNo(index, mPrefs.getSimpleButtonIconNo(draggedIndex));
                                mPrefs.setSimpleButtonChooserFlag(index, mPrefs.getSimpleButtonChooserFlag(draggedIndex));
                                // The app list is stored as two parallel lists of components and
                                // users because setSimpleButtonApps takes them separately; entry k
                                // of each list belongs together.
                                List<AppInfo> oApps = mPrefs.getSimpleButtonApps(draggedIndex);
                                List<ComponentName> cnApps = new ArrayList<ComponentName>();
                                List<UserHandleCompat> uhApps = new ArrayList<UserHandleCompat>();
                                for (AppInfo info : oApps) {
                                    cnApps.add(info.mComponentName);
                                    uhApps.add(info.mUserHandle);
                                }
                                mPrefs.setSimpleButtonApps(index, cnApps, uhApps);

                                mPrefs.setSimpleButtonName(draggedIndex, nName);
                                mPrefs.setSimpleButtonIconNo(draggedIndex, nIcon);
                                mPrefs.setSimpleButtonChooserFlag(draggedIndex, nChooser);
                                cnApps = new ArrayList<ComponentName>();
                                uhApps = new ArrayList<UserHandleCompat>();
                                for (AppInfo info : nApps) {
                                    cnApps.add(info.mComponentName);
                                    uhApps.add(info.mUserHandle);
                                }
                                mPrefs.setSimpleButtonApps(draggedIndex, cnApps, uhApps);
                            } else {
                                // Outside first-name mode only the default type is swapped; the
                                // stored names and icon numbers stay at their positions.
                                int nDefault = mPrefs.getSimpleButtonDefaultType(index);
                                mPrefs.setSimpleButtonDefaultType(index, mPrefs.getSimpleButtonDefaultType(draggedIndex));
                                mPrefs.setSimpleButtonDefaultType(draggedIndex, nDefault);
                            }
                        }
                        // Also runs when a button is dropped on itself; rebuilding here replaces
                        // the listeners of the button handling this very event, and the new ones
                        // serve later gestures.
                        rebuildButtons(theme);
                        break;
                    case DragEvent.ACTION_DRAG_ENTERED:
                        break;

                    case DragEvent.ACTION_DRAG_LOCATION:
                        break;

                    case DragEvent.ACTION_DRAG_ENDED:
                        break;

                    case DragEvent.ACTION_DRAG_EXITED:
                        break;

                    default:
                        break;
                    }
                    // Returning true, including for ACTION_DRAG_STARTED, keeps this view
                    // registered for the rest of the drag so that it receives the drop.
                    return true;
                }
            });
        }
    }

    /**
     * Icon number 0 with an app list uses the first app's own icon at 48 dp square, e.g. 96 px at
     * density 2.0; an empty list returns null, so the button shows no top icon.
     */
    public final Drawable createButtonIcon(int buttonNo, int theme, List<AppInfo> infoList) {
        Drawable drawableIcon = null;
        Resources res = null;
        int iconId = mPrefs.getSimpleButtonIconNo(buttonNo);
        if (iconId == 0 && infoList != null) {
            if (infoList.isEmpty()) {
                return drawableIcon;
            }
            drawableIcon = infoList.get(0).mIcon;
            res = mContext.getResources();
            final int sizePixels = (int) (48 * res.getDisplayMetrics().density);
            drawableIcon.setBounds(0, 0, sizePixels, sizePixels);
        } else {
            // Row is the icon number and column is theme - 1, so themes 1 to 3 map to the black,
            // gray and white columns; row 0 of the table holds no drawable.
            drawableIcon = ContextCompat.getDrawable(mContext, buttonIconIds[iconId][theme - 1]);
            /* Set icon bounds */
            if (drawableIcon != null) {
                // This model uses 100 x 86 dp, capped when both sides exceed the thresholds:
                // density 4.0 gives 400 x 344 and stays, density 4.5 gives 450 x 387 and becomes
                // 348 x 293.
                if ("801SO".equals(Build.MODEL)) {
                    res = mContext.getResources();
                    int width = (int)(res.getDisplayMetrics().density * 100);
                    int height = (int)(res.getDisplayMetrics().density * 86);
                    if(width > 416 && height > 357){
                        width = 348;
                        height = 293;
                    }
                    drawableIcon.setBounds(0, 0, width, height);
                } else {
                    res = mContext.getResources();
                    // Every other model gets 60 x 52 dp, e.g. 180 x 156 px at density 3.0.
                    int width = (int)(res.getDisplayMetrics().density * 60);
                    int height = (int)(res.getDisplayMetrics().density * 52);
                    drawableIcon.setBounds(0, 0, width, height);
                }
            }
        }
        return drawableIcon;
    }

    /**
     * Sets up the trash target for shortcut drags; the icon starts hidden and is only shown
     * through setButtonAreaVisibility during a drag.
     */
    public final void setupTrash() {
        // Shortcuts exist only in layout type 3
        if (mLayoutType != Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_2) {
            return;
        }

        mTrashView = (ImageView) mView.findViewById(R.id.imageview_home_trash);
        mTrashView.setVisibility(View.INVISIBLE);
        mTrashView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    // Entering and leaving the trash toggles between the hover and normal look, so
                    // the user sees when a release will delete.
                    updateTrashIcon(TrashDragState.DROPED);
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    updateTrashIcon(TrashDragState.NORMAL);
                    break;
                case DragEvent.ACTION_DROP:
                    // Relies on mPendingDrag still being set: the drop arrives before
                    // ACTION_DRAG_ENDED, which is when the shortcut icons clear it.
                    clearShortcut(mPendingDrag.mSlot);
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Every drag end hides the trash and shows the button area again, whether or
                    // not the drop landed here.
                    setButtonAreaVisibility(ButtonAreaState.INVISIBLE);
                    break;
                }
                return true;
            }
        });
    }

    /**
     * Writes the app to the preference key of slot 0 to 11, then re-reads all slots and shows a
     * toast; a slot outside that range writes nothing but still reloads and shows the toast.
     */
    public final void addShortcut(AppInfo appInfo, int slot) {
        // Shortcuts exist only in layout type 3
        if (mLayoutType != Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_2) {
            return;
        }

        if (slot == 0) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT1, appInfo.mComponentName, appInfo.mUserHandle);
        } else if (slot == 1) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT2, appInfo.mComponentName, appInfo.mUserHandle);
        } else if (slot == 2) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT3, appInfo.mComponentName, appInfo.mUserHandle);
        } else if (slot == 3) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT4, appInfo.mComponentName, appInfo.mUserHandle);
        } else if (slot == 4) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT5, appInfo.mComponentName, appInfo.mUserHandle);
        } else if (slot == 5) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT6, appInfo.mComponentName, appInfo.mUserHandle);
        } else if (slot == 6) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT7, appInfo.mComponentName, appInfo.mUserHandle);
        } else if (slot == 7) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT8, appInfo.mComponentName, appInfo.mUserHandle);
        } else if (slot == 8) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT9, appInfo.mComponentName, appInfo.mUserHandle);
        } else if (slot == 9) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT10, appInfo.mComponentName, appInfo.mUserHandle);
        } else if (slot == 10) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT11, appInfo.mComponentName, appInfo.mUserHandle);
        } else if (slot == 11) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT12, appInfo.mComponentName, appInfo.mUserHandle);
        }

        reloadShortcuts();
        Toast.makeText(mContext, R.string.toast_add_app, Toast.LENGTH_LONG).show();
    }

    /**
     * Same slot-to-key mapping without a reload or toast; drag handling saves one or two slots
     * here and leaves the reload to ACTION_DRAG_ENDED.
     */
    public final void saveShortcut(int slot, AppInfo info) {
        if (slot == 0) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT1, info.mComponentName, info.mUserHandle);
        } else if (slot == 1) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT2, info.mComponentName, info.mUserHandle);
        } else if (slot == 2) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT3, info.mComponentName, info.mUserHandle);
        } else if (slot == 3) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT4, info.mComponentName, info.mUserHandle);
        } else if (slot == 4) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT5, info.mComponentName, info.mUserHandle);
        } else if (slot == 5) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT6, info.mComponentName, info.mUserHandle);
        } else if (slot == 6) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT7, info.mComponentName, info.mUserHandle);
        } else if (slot == 7) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT8, info.mComponentName, info.mUserHandle);
        } else if (slot == 8) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT9, info.mComponentName, info.mUserHandle);
        } else if (slot == 9) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT10, info.mComponentName, info.mUserHandle);
        } else if (slot == 10) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT11, info.mComponentName, info.mUserHandle);
        } else if (slot == 11) {
            mPrefs.setAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT12, info.mComponentName, info.mUserHandle);
        }
    }

    /**
     * Maps the clicked view's id to its button index and hides the badge at the same index.
     */
    public final void hideBadge(int viewId) {
        int index = findButtonIndex(viewId);
        TextView text = (TextView) mView.findViewById(badgeIds[index]);
        text.setVisibility(View.INVISIBLE);
    }

    /**
     * Source of a shortcut drag: the app being moved, the slot it came from and whether it comes
     * from the app list.
     */
    public class PendingDrag {
        public AppInfo mInfo;
        /**
         * Slot the shortcut was lifted from; for app-list drags it is 0 and is not read, because
         * handleShortcutDrop takes the app-list branch first.
         */
        public int mSlot;
        public boolean mFromAppList;

        public PendingDrag(AppInfo info, int slot, boolean fromAppList) {
            mInfo = info;
            mSlot = slot;
            mFromAppList = fromAppList;
        }
    }

    /**
     * One shortcut position: the app it holds and the icon view bound to it.
     */
    public class ShortcutSlot {
        public AppInfo mInfo;
        /**
         * Set by bindShortcutView; a drop handler compares it with the view that received the drop
         * to find the target slot.
         */
        public ImageView mIconView;

        public ShortcutSlot(AppInfo info) {
            mInfo = info;
        }
    }

    /**
     * Replaces mShortcuts with twelve fresh entries read from preferences and rebinds every slot's
     * views and listeners, which also drops any in-memory changes not yet saved.
     */
    public final void reloadShortcuts() {
        mShortcuts = new ArrayList<ShortcutSlot>();
        List<AppInfo> info = new ArrayList<AppInfo>();
        info.add(mPrefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT1));
        info.add(mPrefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT2));
        info.add(mPrefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT3));
        info.add(mPrefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT4));
        info.add(mPrefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT5));
        info.add(mPrefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT6));
        info.add(mPrefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT7));
        info.add(mPrefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT8));
        info.add(mPrefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT9));
        info.add(mPrefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT10));
        info.add(mPrefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT11));
        info.add(mPrefs.getAppShortcut(PrefHomeSettings.HomeShortcut.SHORTCUT12));

        for (AppInfo appInfo : info) {
            // A slot whose stored component is null gets a new all-null AppInfo, so empty slots
            // have no icon, no label and nothing to launch.
            if (appInfo.mComponentName != null) {
                mShortcuts.add(new ShortcutSlot(appInfo));
            } else {
                mShortcuts.add(new ShortcutSlot(new AppInfo(null, null, null, null)));
            }
        }

        // Layout, icon and label ids of each slot are passed explicitly together with its 0-based
        // slot number, which must match its index in mShortcuts.
        bindShortcutView(R.id.linearlayout_home_app_shortcut_1, R.id.imageview_home_app_shortcut_1, R.id.textview_home_app_shortcut_1, 0);
        bindShortcutView(R.id.linearlayout_home_app_shortcut_2, R.id.imageview_home_app_shortcut_2, R.id.textview_home_app_shortcut_2, 1);
        bindShortcutView(R.id.linearlayout_home_app_shortcut_3, R.id.imageview_home_app_shortcut_3, R.id.textview_home_app_shortcut_3, 2);
        bindShortcutView(R.id.linearlayout_home_app_shortcut_4, R.id.imageview_home_app_shortcut_4, R.id.textview_home_app_shortcut_4, 3);
        bindShortcutView(R.id.linearlayout_home_app_shortcut_5, R.id.imageview_home_app_shortcut_5, R.id.textview_home_app_shortcut_5, 4);
        bindShortcutView(R.id.linearlayout_home_app_shortcut_6, R.id.imageview_home_app_shortcut_6, R.id.textview_home_app_shortcut_6, 5);
        bindShortcutView(R.id.linearlayout_home_app_shortcut_7, R.id.imageview_home_app_shortcut_7, R.id.textview_home_app_shortcut_7, 6);
        bindShortcutView(R.id.linearlayout_home_app_shortcut_8, R.id.imageview_home_app_shortcut_8, R.id.textview_home_app_shortcut_8, 7);
        bindShortcutView(R.id.linearlayout_home_app_shortcut_9, R.id.imageview_home_app_shortcut_9, R.id.textview_home_app_shortcut_9, 8);
        bindShortcutView(R.id.linearlayout_home_app_shortcut_10, R.id.imageview_home_app_shortcut_10, R.id.textview_home_app_shortcut_10, 9);
        bindShortcutView(R.id.linearlayout_home_app_shortcut_11, R.id.imageview_home_app_shortcut_11, R.id.textview_home_app_shortcut_11, 10);
        bindShortcutView(R.id.linearlayout_home_app_shortcut_12, R.id.imageview_home_app_shortcut_12, R.id.textview_home_app_shortcut_12, 11);
    }

    /**
     * Binds one slot's icon and label and installs its click, long-click and drop listeners;
     * mShortcuts must already hold the entry for slot.
     */
    public final void bindShortcutView(int layoutId, int iconId, int labelId, int slot) {
        final ShortcutSlot shortcutSlot = mShortcuts.get(slot);
        final AppInfo info = shortcutSlot.mInfo;
        final ImageView iconView = (ImageView) mView.findViewById(iconId);
        final TextView labelView = (TextView) mView.findViewById(labelId);
        // An empty slot has a null icon and label, so its views are cleared yet stay visible and
        // still accept drops.
        iconView.setImageDrawable(info.mIcon);
        iconView.setVisibility(View.VISIBLE);
        labelView.setText(info.mLabel);
        labelView.setVisibility(View.VISIBLE);
        shortcutSlot.mIconView = iconView;
        LinearLayout layout = (LinearLayout) mView.findViewById(layoutId);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.mComponentName != null) {
                    LauncherAppsCompat launcher = LauncherAppsCompat.getInstance(mContext);
                    // The app starts only when LauncherAppsCompat reports the activity enabled for
                    // the stored user; otherwise a launch-failed toast appears.
                    if (launcher.isActivityEnabled(info.mComponentName, info.mUserHandle)) {
                        launcher.startMainActivity(info.mComponentName, info.mUserHandle, null, null);
                    } else {
                        Toast.makeText(mContext, R.string.menu_simple_setting_toast_launch_failed, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        layout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                boolean isEditRestricted = mAdminPrefs.getHomeEditRestriction();

                // Long pressing a filled slot starts a kind "2" drag from its icon; an empty slot
                // offers the context menu for adding an app instead.
                if (info.mComponentName != null) {
                    // Drag kind 2 = app shortcut
                    ClipData clipData = ClipData.newPlainText("text", String.valueOf(2));
                    View.DragShadowBuilder shadowBuilder = new IconDragShadowBuilder(iconView);
                    iconView.startDrag(clipData, shadowBuilder, null, 0);
                    // The icon and label are hidden while dragging so the slot looks vacated; the
                    // reload at drag end shows them again.
                    iconView.setVisibility(View.INVISIBLE);
                    labelView.setVisibility(View.INVISIBLE);
                    mPendingDrag = new PendingDrag(info, slot, false);
                    // Under the edit restriction the trash stays hidden, so a restricted shortcut
                    // can be moved between slots but not dropped on the trash.
                    if (!isEditRestricted) {
                        setButtonAreaVisibility(ButtonAreaState.VISIBLE);
                    } else {
                        setButtonAreaVisibility(ButtonAreaState.INVISIBLE);
                    }
                } else {
                    // Under the edit restriction an empty slot ignores the long press, consuming
                    // it without opening the menu.
                    if (isEditRestricted) {
                        return true;
                    }

                    mPendingSlot = slot;
                    showContextMenu();
                }
                return true;
            }
        });

        iconView.setOnDragListener(new OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                case DragEvent.ACTION_DROP:
                    ClipData clipData = event.getClipData();
                    CharSequence type = clipData.getItemAt(0).coerceToText(mContext);
                    // Simple button drags carry kind "1" and are rejected here with a failure
                    // toast.
                    if (Integer.valueOf(type.toString()).intValue() != 2) {
                        Toast.makeText(mContext, R.string.toast_add_failed, Toast.LENGTH_LONG).show();
                        break;
                    }
                    for (int i = 0; i < mShortcuts.size(); i++) {
                        ShortcutSlot slot = mShortcuts.get(i);
                        // Finds the target slot by matching the receiving view against each slot's
                        // bound icon view.
                        if (!slot.mIconView.equals(v)) {
                            continue;
                        }
                        handleShortcutDrop(i, slot);
                        break;
                    }
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    // Every bound icon listener receives the end event, so the slots are reloaded
                    // from preferences and the pending drag is cleared once the drag is over.
                    reloadShortcuts();
                    mPendingDrag = null;
                    break;
                }
                return true;
            }
        });

        // Each bind writes the slot's current app back to preferences, empty slots included,
        // except when the package manager reports safe mode.
        if (!mContext.getPackageManager().isSafeMode()) {
            saveShortcut(slot, info);
        }
    }

    /**
     * Shows the PHONE app selection dialog; it is the fallback for every failed dial launch.
     */
    public void startDialApp() {
        SelectAppDialogFragment
                .newInstance(TYPE.PHONE)
                .show(getActivity().getFragmentManager(), "");
    }

    /**
     * Drag shadow that draws the shortcut's icon drawable enlarged instead of a snapshot of the
     * view.
     */
    public class IconDragShadowBuilder extends View.DragShadowBuilder {
        public Drawable mIcon;
        public Point mShadowSize;

        public IconDragShadowBuilder(View view) {
            super(view);
            mIcon = ((ImageView)view).getDrawable();
        }

        @Override
        public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
            int width = getView().getWidth();
            int height = getView().getHeight();

            // The shadow is 1.5 times the view size with the touch point at 80% of each side: a
            // 100 x 80 view gives a 150 x 120 shadow touched at (80, 64).
            outShadowSize.set((int)(width * 1.5F), (int)(height * 1.5F));
            mShadowSize = outShadowSize;

            outShadowTouchPoint.set((int)(width * 0.8F), (int)(height * 0.8F));
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            // Uses mShadowSize from onProvideShadowMetrics, which the framework calls before
            // drawing; the scale works out to 1.5 on both axes.
            float scale_x = (float)mShadowSize.x / (float)getView().getWidth();
            float scale_y = (float)mShadowSize.y / (float)getView().getHeight();
            canvas.scale(scale_x, scale_y);
            mIcon.draw(canvas);
        }
    }

    /**
     * One-item dialog shown for an empty slot; choosing the item opens the app list in
     * NEW_APP_SHORTCUT mode, with the slot already recorded in mPendingSlot.
     */
    public final void showContextMenu() {
        String[] items = new String[1];
        items[0] = getResources().getString(R.string.custom_area_context_menu_app);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getResources().getString(R.string.custom_area_context_menu_title));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((HomeActivity)getActivity()).showAppListScreen(true, Const.COMMON_APPLIST_SCREEN_START_TYPE.NEW_APP_SHORTCUT);
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The trash and the app/menu button area are mutually exclusive: VISIBLE shows the trash and
     * hides the button area, INVISIBLE does the opposite.
     */
    public final void setButtonAreaVisibility(ButtonAreaState state) {
        // Shortcuts exist only in layout type 3
        if (mLayoutType != Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_2) {
            return;
        }

        LinearLayout buttonLayout = (LinearLayout) mView.findViewById(R.id.button_home_apps_area);
        if (state == ButtonAreaState.INVISIBLE) {
            mTrashView.setVisibility(View.INVISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
        } else {
            // Resets the trash to its normal look so a hover state left by a previous drag does
            // not carry over.
            updateTrashIcon(TrashDragState.NORMAL);
            mTrashView.setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * DROPED shows the hover icon on a tinted background; any other state shows the plain icon on
     * a transparent background.
     */
    public final void updateTrashIcon(TrashDragState state) {
        // Shortcuts exist only in layout type 3
        if (mLayoutType != Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_2) {
            return;
        }

        if (state == TrashDragState.DROPED) {
            mTrashView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_home_trash_hover));
            mTrashView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.icon_home_trash_hover_bg));
        } else {
            mTrashView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.icon_home_trash));
            mTrashView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.transparent));
        }
    }

    /**
     * Puts the shared empty AppInfo into the slot, saves it and reloads; mEmptyInfo must already
     * exist, which holds once onCreateView has finished in TYPE_2.
     */
    public final void clearShortcut(int slot) {
        saveShortcut(slot, mShortcuts.get(slot).mInfo = mEmptyInfo);
        reloadShortcuts();
    }

    /**
     * Applies a drop on slot dropSlot: an app-list drag fills only an empty slot, a slot drag
     * swaps with a filled target or moves to an empty one; the views are refreshed later by
     * ACTION_DRAG_ENDED.
     */
    public final void handleShortcutDrop(int dropSlot, ShortcutSlot shortcutSlot) {
        if (mPendingDrag.mFromAppList) {
            if (shortcutSlot.mInfo.mComponentName != null) {
                // An app-list drag never overwrites an occupied slot; the user gets a failure
                // toast instead.
                Toast.makeText(mContext, R.string.toast_add_app_failed, Toast.LENGTH_LONG).show();
            } else {
                addShortcut(mPendingDrag.mInfo, dropSlot);
            }
        } else if (shortcutSlot.mInfo.mComponentName != null) {
            // Dropping a shortcut on its own slot changes nothing.
            if (mPendingDrag.mSlot == dropSlot) {
                return;
            }
            // Swap: the source slot takes the target's app, then the target takes the dragged app.
            // Example: dragging slot 2 onto slot 5 saves 5's app into 2 and 2's app into 5.
            saveShortcut(mPendingDrag.mSlot, mShortcuts.get(mPendingDrag.mSlot).mInfo = shortcutSlot.mInfo);
            saveShortcut(dropSlot, shortcutSlot.mInfo = mPendingDrag.mInfo);
        } else {
            // Move to an empty slot: the target takes the dragged app and the source becomes the
            // shared empty AppInfo, e.g. slot 2 onto empty slot 7 leaves 2 empty.
            saveShortcut(dropSlot, shortcutSlot.mInfo = mPendingDrag.mInfo);
            saveShortcut(mPendingDrag.mSlot, mShortcuts.get(mPendingDrag.mSlot).mInfo = mEmptyInfo);
        }
    }

    /**
     * Named by the trash rather than the button area: VISIBLE shows the trash and hides the
     * buttons.
     */
    public enum ButtonAreaState {
        INVISIBLE,
        VISIBLE,
    }

    /**
     * DROPED is the hover look used while a drag is over the trash.
     */
    public enum TrashDragState {
        NORMAL,
        DROPED,
    }
}
