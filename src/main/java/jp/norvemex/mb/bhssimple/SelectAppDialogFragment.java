/*
 * Lets the user choose which installed app a home-screen category opens, remembers the choice, and
 * launches it. The categories are phone, contacts, mail, browser, calendar, map, and six
 * configurable buttons. Each TYPE constant supplies candidate activities, either by checking a
 * fixed list of component strings against the launcher's activities for every user profile or by
 * reading PrefHomeSettings, plus preference keys for the last-used and the always-used app.
 * launchApp tries the stored always app, then a lone candidate, and otherwise returns false; the
 * fragment built by newInstance lists the candidates with once and always buttons. The static
 * contexts mContext and TYPE.appContext are shared state that must be set before category names or
 * lists are read.
 */
package jp.norvemex.mb.bhssimple;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import jp.norvemex.mb.bhssimple.compat.LauncherActivityInfoCompat;
import jp.norvemex.mb.bhssimple.compat.LauncherAppsCompat;
import jp.norvemex.mb.bhssimple.compat.UserHandleCompat;
import jp.norvemex.mb.bhssimple.compat.UserManagerCompat;

public class SelectAppDialogFragment extends DialogFragment {
    /**
     * Static context read by the fixed categories' getName and by launchItem. It is set by
     * openMenuDefaultLaunchDialog and by the AppListAdapter constructor, so until one of them
     * runs, those names come back empty.
     */
    public static Context mContext;
    /**
     * Holds the dialog most recently built by createClearDialog; each call replaces it.
     */
    public static AlertDialog mDialog;
    
    /**
     * Candidates shown in the list, in the order buildAppList produced them; selectedIndex indexes
     * into this list.
     */
    public List<SelectableApp> apps;
    /**
     * Chosen row: it starts at 0, moves to the last-used app in onCreateDialog, and follows every
     * tap.
     */
    public int selectedIndex = 0;
    public SelectAppPreference preference;
    /**
     * Registered in onCreateDialog and unregistered in onDestroyView.
     */
    public BroadcastReceiver closeReceiver;

    /**
     * Each constant gives a display name, candidate apps, its last-used and always-used preference
     * keys, and a flag that, when true, stops launchApp from starting a lone candidate by itself.
     */
    public enum TYPE {
        PHONE {
            public String getName() {
                // Returns an empty name while the shared context is unset, instead of failing.
                if (mContext == null || mContext.getResources() == null) {
                    return "";
                }
                return mContext.getResources().getString(R.string.button_phone);
            }

            public List<AppInfo> getAppList() {
                List<String> componentStrs = new ArrayList<String>();
                // Entries use the flattened "package/class" form, where a leading dot puts the
                // class under the package name. Entries that are not installed simply resolve to
                // nothing.
                componentStrs.add("com.android.dialer/.DialtactsActivity");
                componentStrs.add("com.android.dialer/.activities.DialtactsActivity");
                componentStrs.add("com.android.dialer/.app.DialtactsActivity");
                componentStrs.add("com.sonyericsson.android.socialphonebook/.DialerEntryActivity");
                componentStrs.add("com.sonymobile.android.dialer/com.android.dialer.DialtactsActivity");
                componentStrs.add("com.sonymobile.android.dialer/com.android.dialer.app.DialtactsActivity");
                componentStrs.add("com.google.android.dialer/.extensions.GoogleDialtactsActivity");
                componentStrs.add("com.android.incallui/com.android.incallui.DialerLauncher");
                componentStrs.add("com.android.contacts/com.android.contacts.activities.DialtactsActivity");
                componentStrs.add("com.sonymobile.android.dialer/com.android.dialer.main.impl.MainActivity");

                return resolveActivities(componentStrs);
            }

            public SelectAppPreference.PreferenceKey getPrefTypePrev() {
                return SelectAppPreference.PreferenceKey.PREV_PHONE;
            }

            public SelectAppPreference.PreferenceKey getPrefTypeAlways() {
                return SelectAppPreference.PreferenceKey.ALWAYS_PHONE;
            }

            public boolean isGMS() {
                return false;
            }

        }, 
        CONTACTS {
            public String getName() {
                if (mContext == null || mContext.getResources() == null) {
                    return "";
                }
                return mContext.getResources().getString(R.string.button_contacts);
            }

            public List<AppInfo> getAppList() {
                List<String> componentStrs = new ArrayList<String>();
                // Order matters for contacts: buildAppList keeps only the first resolved entry, so
                // an app higher in this list wins over later ones.
                componentStrs.add("jp.co.sharp.android.addressbook.app/.ContactsListActivity");
                componentStrs.add("com.android.contacts/.activities.PeopleActivity");
                componentStrs.add("com.sonyericsson.android.socialphonebook/.LaunchActivity");
                componentStrs.add("com.sonymobile.android.contacts/com.android.contacts.activities.PeopleActivity");
                componentStrs.add("com.google.android.contacts/com.android.contacts.activities.PeopleActivity");
                componentStrs.add("com.htc.contacts/com.htc.contacts.BrowseLayerCarouselActivity");

                return resolveActivities(componentStrs);
            }

            public SelectAppPreference.PreferenceKey getPrefTypePrev() {
                return SelectAppPreference.PreferenceKey.PREV_CONTACTS;
            }

            public SelectAppPreference.PreferenceKey getPrefTypeAlways() {
                return SelectAppPreference.PreferenceKey.ALWAYS_CONTACTS;
            }

            public boolean isGMS() {
                return false;
            }
        },
        MAIL {
            public String getName() {
                if (mContext == null || mContext.getResources() == null) {
                    return "";
                }
                return mContext.getResources().getString(R.string.button_mail);
            }

            public List<AppInfo> getAppList() {
                List<String> componentStrs = new ArrayList<String>();
                componentStrs.add("com.android.email/.activity.Welcome");
                componentStrs.add("com.google.android.email/com.android.email.activity.Welcome");
                componentStrs.add("jp.co.yahoo.android.ymobile.mail/.ui.SplashActivity");
                componentStrs.add("jp.norvemex.mb.mail/.ui.MessageMainActivity");
                componentStrs.add("com.google.android.gm/.ConversationListActivityGmail");
                componentStrs.add("com.sonymobile.email/.activity.Welcome");
                componentStrs.add("com.htc.android.mail/.MultipleActivitiesMain");
                componentStrs.add("jp.norvemex.mb.plusmessage/jp.norvemex.mb.plusmessage.SplashScreenActivity");
                componentStrs.add("jp.norvemex.mb.mail2/.ui.MessageMainActivity");

                return resolveActivities(componentStrs);
            }

            public SelectAppPreference.PreferenceKey getPrefTypePrev() {
                return SelectAppPreference.PreferenceKey.PREV_MAIL;
            }

            public SelectAppPreference.PreferenceKey getPrefTypeAlways() {
                return SelectAppPreference.PreferenceKey.ALWAYS_MAIL;
            }

            public boolean isGMS() {
                // With this true, even a single installed mail app is left to the chooser rather
                // than started directly.
                return true;
            }
        },
        BROWSER {
            public String getName() {
                if (mContext == null || mContext.getResources() == null) {
                    return "";
                }
                return mContext.getResources().getString(R.string.button_browser);
            }

            public List<AppInfo> getAppList() {
                List<String> componentStrs = new ArrayList<String>();
                componentStrs.add("com.android.browser/.BrowserActivity");
                // Only two candidates; isGMS being true means one match still goes through the
                // chooser.
                componentStrs.add("com.android.chrome/com.google.android.apps.chrome.Main");
                return resolveActivities(componentStrs);
            }

            public SelectAppPreference.PreferenceKey getPrefTypePrev() {
                return SelectAppPreference.PreferenceKey.PREV_BROWSER;
            }

            public SelectAppPreference.PreferenceKey getPrefTypeAlways() {
                return SelectAppPreference.PreferenceKey.ALWAYS_BROWSERS;
            }

            public boolean isGMS() {
                return true;
            }

        },
        CALENDAR {
            public String getName() {
                if (mContext == null || mContext.getResources() == null) {
                    return "";
                }
                return mContext.getResources().getString(R.string.button_calendar);
            }

            public List<AppInfo> getAppList() {
                List<String> componentStrs = new ArrayList<String>();
                componentStrs.add("com.google.android.calendar/com.android.calendar.AllInOneActivity");
                componentStrs.add("com.android.calendar/.LaunchActivity");
                componentStrs.add("com.android.calendar/.AllInOneActivity");
                return resolveActivities(componentStrs);
            }

            public SelectAppPreference.PreferenceKey getPrefTypePrev() {
                return SelectAppPreference.PreferenceKey.PREV_CALENDAR;
            }

            public SelectAppPreference.PreferenceKey getPrefTypeAlways() {
                return SelectAppPreference.PreferenceKey.ALWAYS_CALENDAR;
            }

            public boolean isGMS() {
                return false;
            }
        },
        MAP {
            public String getName() {
                if (mContext == null || mContext.getResources() == null) {
                    return "";
                }
                return mContext.getResources().getString(R.string.button_map);
            }

            public List<AppInfo> getAppList() {
                List<String> componentStrs = new ArrayList<String>();
                // A single candidate, so this category resolves to at most one entry per profile.
                componentStrs.add("com.google.android.apps.maps/com.google.android.maps.MapsActivity");
                return resolveActivities(componentStrs);
            }

            public SelectAppPreference.PreferenceKey getPrefTypePrev() {
                return SelectAppPreference.PreferenceKey.PREV_MAP;
            }

            public SelectAppPreference.PreferenceKey getPrefTypeAlways() {
                return SelectAppPreference.PreferenceKey.ALWAYS_MAP;
            }

            public boolean isGMS() {
                return true;
            }
        },
        /**
         * Button constants read their name, app list and chooser flag from PrefHomeSettings at
         * slots 0 to 5, with BUTTON_1 as slot 0. They use the static appContext rather than
         * mContext.
         */
        BUTTON_1 {
            public String getName() {
                if (getAppContext() == null) {
                    return "";
                }
                return new PrefHomeSettings(getAppContext()).getSimpleButtonName(0);
            }

            public List<AppInfo> getAppList() {
                return new PrefHomeSettings(getAppContext()).getSimpleButtonApps(0);
            }

            public SelectAppPreference.PreferenceKey getPrefTypePrev() {
                return SelectAppPreference.PreferenceKey.PREV_BUTTON_1;
            }

            public SelectAppPreference.PreferenceKey getPrefTypeAlways() {
                return SelectAppPreference.PreferenceKey.ALWAYS_BUTTON_1;
            }

            public boolean isGMS() {
                // The stored flag for slot 0 decides whether a lone candidate is started directly
                // (false) or left to the chooser (true).
                return new PrefHomeSettings(getAppContext()).getSimpleButtonChooserFlag(0);
            }
        },
        BUTTON_2 {
            public String getName() {
                if (getAppContext() == null) {
                    return "";
                }
                return new PrefHomeSettings(getAppContext()).getSimpleButtonName(1);
            }

            public List<AppInfo> getAppList() {
                return new PrefHomeSettings(getAppContext()).getSimpleButtonApps(1);
            }

            public SelectAppPreference.PreferenceKey getPrefTypePrev() {
                return SelectAppPreference.PreferenceKey.PREV_BUTTON_2;
            }

            public SelectAppPreference.PreferenceKey getPrefTypeAlways() {
                return SelectAppPreference.PreferenceKey.ALWAYS_BUTTON_2;
            }

            public boolean isGMS() {
                return new PrefHomeSettings(getAppContext()).getSimpleButtonChooserFlag(1);
            }
        },
        BUTTON_3 {
            public String getName() {
                if (getAppContext() == null) {
                    return "";
                }
                return new PrefHomeSettings(getAppContext()).getSimpleButtonName(2);
            }

            public List<AppInfo> getAppList() {
                return new PrefHomeSettings(getAppContext()).getSimpleButtonApps(2);
            }

            public SelectAppPreference.PreferenceKey getPrefTypePrev() {
                return SelectAppPreference.PreferenceKey.PREV_BUTTON_3;
            }

            public SelectAppPreference.PreferenceKey getPrefTypeAlways() {
                return SelectAppPreference.PreferenceKey.ALWAYS_BUTTON_3;
            }

            public boolean isGMS() {
                return new PrefHomeSettings(getAppContext()).getSimpleButtonChooserFlag(2);
            }
        },
        BUTTON_4 {
            public String getName() {
                if (getAppContext() == null) {
                    return "";
                }
                return new PrefHomeSettings(getAppContext()).getSimpleButtonName(3);
            }

            public List<AppInfo> getAppList() {
                return new PrefHomeSettings(getAppContext()).getSimpleButtonApps(3);
            }

            public SelectAppPreference.PreferenceKey getPrefTypePrev() {
                return SelectAppPreference.PreferenceKey.PREV_BUTTON_4;
            }

            public SelectAppPreference.PreferenceKey getPrefTypeAlways() {
                return SelectAppPreference.PreferenceKey.ALWAYS_BUTTON_4;
            }

            public boolean isGMS() {
                return new PrefHomeSettings(getAppContext()).getSimpleButtonChooserFlag(3);
            }
        },
        BUTTON_5 {
            public String getName() {
                if (getAppContext() == null) {
                    return "";
                }
                return new PrefHomeSettings(getAppContext()).getSimpleButtonName(4);
            }

            public List<AppInfo> getAppList() {
                return new PrefHomeSettings(getAppContext()).getSimpleButtonApps(4);
            }

            public SelectAppPreference.PreferenceKey getPrefTypePrev() {
                return SelectAppPreference.PreferenceKey.PREV_BUTTON_5;
            }

            public SelectAppPreference.PreferenceKey getPrefTypeAlways() {
                return SelectAppPreference.PreferenceKey.ALWAYS_BUTTON_5;
            }

            public boolean isGMS() {
                return new PrefHomeSettings(getAppContext()).getSimpleButtonChooserFlag(4);
            }
        },
        BUTTON_6 {
            public String getName() {
                if (getAppContext() == null) {
                    return "";
                }
                return new PrefHomeSettings(getAppContext()).getSimpleButtonName(5);
            }

            public List<AppInfo> getAppList() {
                return new PrefHomeSettings(getAppContext()).getSimpleButtonApps(5);
            }

            public SelectAppPreference.PreferenceKey getPrefTypePrev() {
                return SelectAppPreference.PreferenceKey.PREV_BUTTON_6;
            }

            public SelectAppPreference.PreferenceKey getPrefTypeAlways() {
                return SelectAppPreference.PreferenceKey.ALWAYS_BUTTON_6;
            }

            public boolean isGMS() {
                return new PrefHomeSettings(getAppContext()).getSimpleButtonChooserFlag(5);
            }
        };

        /**
         * Shared context used by resolveActivities and the button constants. buildAppList and
         * openMenuDefaultLaunchDialog set it before any lookup, and the latest caller's context
         * replaces the earlier one.
         */
        public static Context appContext;
        public static Context getAppContext() {
            return appContext;
        }
        /**
         * Returns the context it stores, so a caller can set and use it in one expression.
         */
        public static Context setAppContext(Context context) {
            appContext = context;
            return appContext;
        }

        /* 文字列のリストから有効な Activity を解決する */
        @SuppressWarnings("deprecation")
        public List<AppInfo> resolveActivities(List<String> componentStrs) {
            // Matches are gathered over all names and profiles before conversion, so the result
            // follows list order first, then profile order.
            List<LauncherActivityInfoCompat> foundList = new ArrayList<LauncherActivityInfoCompat>();

            LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(appContext);
            UserManagerCompat userManager = UserManagerCompat.getInstance(appContext);

            // Every user profile is searched, so the same component can appear once per profile,
            // each entry with its own user handle.
            List<UserHandleCompat> profiles = userManager.getUserProfiles();
            for (String componentName : componentStrs) {
                // Strings that do not parse as component names are skipped instead of ending the
                // search.
                ComponentName target = ComponentName.unflattenFromString(componentName);
                if (target == null) {
                    continue;
                }
                for (UserHandleCompat user : profiles) {
                    // Only activities the launcher lists for the target's package are examined. An
                    // exact component match is then required, so other activities in the same
                    // package are ignored.
                    List<LauncherActivityInfoCompat> activities = launcherApps.getActivityList(
                            target.getPackageName(), user);
                    for (LauncherActivityInfoCompat activity : activities) {
                        if (target.equals(activity.getComponentName())) {
                            foundList.add(activity);
                        }
                    }
                }
            }

            List<AppInfo> resolved = new ArrayList<AppInfo>();
            for (LauncherActivityInfoCompat item : foundList) {
                // Each match becomes an AppInfo carrying its label, icon, component and user,
                // which the launch calls need later.
                resolved.add(
                        new AppInfo(item.getLabel(), item.getBadgedIcon(0),
                                item.getComponentName(), item.getUser()));
            }

            return resolved;
        }
        /**
         * Shown in the menu of default apps and in the clear dialog's title.
         */
        public abstract String getName();

        /**
         * Candidate apps, in priority order.
         */
        public abstract List<AppInfo> getAppList();

        public abstract SelectAppPreference.PreferenceKey getPrefTypePrev();
        public abstract SelectAppPreference.PreferenceKey getPrefTypeAlways();

        /**
         * When true, launchApp never starts a lone candidate on its own and returns false instead.
         */
        public abstract boolean isGMS();
    }

    /**
     * Sets the shared TYPE context first so resolveActivities and the button constants have a
     * context. Example: if two contacts apps resolve, only the first is kept; for any other type
     * every match is kept, so three mail matches give three entries.
     */
    public static List<SelectableApp> buildAppList(Context context, TYPE type) {
        TYPE.setAppContext(context);
        List<SelectableApp> results = new ArrayList<SelectableApp>();
        for (AppInfo info : type.getAppList()) {
            if (type == TYPE.CONTACTS && results.size() > 0) {
                continue;
            }

            // ユーザ側の想定に合わせ app info をラップする
            results.add(new SelectableApp(info));
        }
        return results;
    }

    /**
     * AppInfo whose toString gives the label, which ArrayAdapter writes into each row's text view.
     */
    public static class SelectableApp extends AppInfo {
        public SelectableApp(AppInfo info) {
            super(info.mLabel, info.mIcon, info.mComponentName, info.mUserHandle);
        }

        public String toString() {
            return (String)mLabel;
        }
    }

    /**
     * Delegates to createClearDialog, which already shows the dialog before returning it.
     */
    public static AlertDialog showClearDialog(final Context context, final SelectAppDialogFragment.TYPE type) {
        return createClearDialog(context, type);
    }

    /**
     * Returns true when the request was fully handled here, by starting an app or showing the
     * no-application toast. It returns false when the caller is left to offer a choice, including
     * when the single candidate is disabled and its toast has already appeared.
     */
    public static boolean launchApp(Context context, SelectAppDialogFragment.TYPE type) {
        SelectAppPreference preferenceAlways = new SelectAppPreference(context);
        AppInfo appAlways = preferenceAlways.getSelectApp(type.getPrefTypeAlways());
        if (appAlways.mComponentName != null) {
            LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
            // A remembered app that is still enabled is launched at once and no list is built.
            if (launcherApps.isActivityEnabled(appAlways.mComponentName, appAlways.mUserHandle)) {
                launcherApps.startMainActivity(appAlways.mComponentName, appAlways.mUserHandle, null, null);
                return true;
            } else {
                // A remembered app that is no longer enabled clears both keys, so neither the
                // always launch nor the chooser's preselection points at it again.
                preferenceAlways.setSelectApp(type.getPrefTypeAlways(), null, null);
                preferenceAlways.setSelectApp(type.getPrefTypePrev(), null, null);
            }
        }

        // Reached when no usable always app exists.
        List<SelectableApp> apps = buildAppList(context, type);

        // With no candidates the toast is the whole response, so true is returned and no chooser
        // follows.
        if (apps.size() == 0) {
            Toast.makeText(context, R.string.toast_no_application, Toast.LENGTH_LONG).show();
            return true;
        } else if (apps.size() == 1 && !type.isGMS()) {
            LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(context);
            AppInfo info = apps.get(0);
            if (launcherApps.isActivityEnabled(info.mComponentName, info.mUserHandle)) {
                launcherApps.startMainActivity(info.mComponentName, info.mUserHandle, null, null);
                return true;
            } else {
                Toast.makeText(context, R.string.menu_simple_setting_toast_launch_failed, Toast.LENGTH_LONG).show();
            }
        }

        return false;
    }

    /**
     * Confirms forgetting a category's always-used app. The category name is formatted into the
     * title resource.
     */
    public static AlertDialog createClearDialog(final Context context, final SelectAppDialogFragment.TYPE type) {
        Resources resources = context.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(String.format(resources.getString(R.string.menu_default_launch_clear_title), type.getName()));
        builder.setMessage(resources.getString(R.string.menu_default_launch_clear_description));
        builder.setPositiveButton(resources.getString(R.string.menu_default_launch_clear_button_clear),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the always key is cleared; the last-used key stays, so the chooser
                        // still preselects that app.
                        SelectAppPreference preference = new SelectAppPreference(context);
                        preference.setSelectApp(type.getPrefTypeAlways(), null, null);
                        Toast.makeText(context, R.string.menu_default_launch_clear_toast_completion, Toast.LENGTH_LONG).show();
                    }
                });
        builder.setNegativeButton(resources.getString(R.string.menu_default_launch_clear_button_cancel),
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which) {
                        /* DO NOTHING */
                    }
                });
        builder.setCancelable(true);

        // The dialog is kept in the static field and shown here, so callers receive a dialog that
        // is already visible.
        mDialog = builder.create();
        mDialog.show();
        return mDialog;
    }

    /**
     * Only the ordinal goes into the arguments. onCreateDialog turns it back through
     * TYPE.values(), so this depends on the enum constant order staying the same.
     */
    public static SelectAppDialogFragment newInstance(TYPE type) {
        SelectAppDialogFragment frag = new SelectAppDialogFragment();
        Bundle args = new Bundle();
        args.putInt("type", type.ordinal());
        frag.setArguments(args);
        return frag;
    }

    /**
     * Lists only the categories that have an always-used app; tapping one opens the clear
     * confirmation for that category.
     */
    public static AlertDialog openMenuDefaultLaunchDialog(final Context context) {
        // Both contexts are set before getName runs, because fixed categories read mContext and
        // button categories read appContext.
        mContext = context;
        TYPE.setAppContext(context);
        Resources resources = context.getResources();
        final SelectAppPreference preference = new SelectAppPreference(context);

        final List<TYPE> types = new ArrayList<TYPE>();
        List<String> items = new ArrayList<String>();
        // types and items are filled together in declaration order, so the row index given to the
        // click listener indexes types directly. Example: if only MAIL and BUTTON_2 have always
        // apps, row 1 maps to BUTTON_2.
        for (TYPE type : TYPE.values()) {
            AppInfo app = preference.getSelectApp(type.getPrefTypeAlways());
            if (app != null && app.mComponentName != null) {
                types.add(type);
                items.add(type.getName());
            }
        }

        // With nothing remembered, a toast is shown and null is returned, so callers must handle a
        // null result.
        if (types.size() <= 0) {
            Toast.makeText(context, R.string.menu_default_launch_clear_toast_no_default_app, Toast.LENGTH_LONG).show();
            return null;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(resources.getString(R.string.menu_default_launch));
        builder.setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                TYPE type = types.get(which);
                showClearDialog(context, type);
            }
        });
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Starts the app when the launcher reports it enabled for its user; otherwise logs and toasts.
     * It uses the static mContext, which the adapter constructor sets.
     */
    public final void launchItem(SelectableApp selectedApp) {
        LauncherAppsCompat launcherApps = LauncherAppsCompat.getInstance(mContext);
        if (launcherApps.isActivityEnabled(selectedApp.mComponentName, selectedApp.mUserHandle)) {
            launcherApps.startMainActivity(selectedApp.mComponentName, selectedApp.mUserHandle, null, null);
        } else {
            Log.e("BHSSimple", "an application missing.");
            Toast.makeText(mContext, R.string.menu_simple_setting_toast_launch_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Dismisses this dialog when the system broadcasts that system dialogs should close, as
     * happens on the Home key.
     */
    public final BroadcastReceiver registerCloseReceiver() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        BroadcastReceiver closeReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                try {
                    // dismiss throws IllegalStateException once the fragment state is saved, so it
                    // is caught and logged here.
                    dismiss();
                } catch (IllegalStateException e) {
                    Log.e("BHSSimple", "dismiss");
                }
            }
        };
        // Registered on the hosting activity, which is why onDestroyView unregisters it through
        // getActivity.
        getActivity().registerReceiver(closeReceiver, filter);
        return closeReceiver;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Rebuilds the category from the ordinal stored by newInstance.
        TYPE type = TYPE.values()[getArguments().getInt("type")];
        preference = new SelectAppPreference(getActivity().getApplicationContext());

        // Passing the activity also sets TYPE.appContext to it.
        apps = buildAppList(getActivity(), type);

        /* Home キーで本ダイアログを終了させる */
        closeReceiver = registerCloseReceiver();

        // Preselects the last-used app if it is still listed, matching with AppInfo.equals. With
        // no match, selectedIndex keeps its current value.
        AppInfo targetApp = preference.getSelectApp(type.getPrefTypePrev());
        for (int i = 0; i < apps.size(); i++) {
            if (targetApp.equals(apps.get(i))) {
                selectedIndex = i;
                break;
            }
        }

        /* 「一度だけ使う」と「常に使う」のよくある選択ダイアログを作る */
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getApplicationContext().getResources().getString(R.string.select_app_dialog_title));
        // The adapter gets the application context, which its constructor also stores in the
        // static mContext that launchItem later uses.
        builder.setSingleChoiceItems(new AppListAdapter(getActivity().getApplicationContext(), apps.toArray(new SelectableApp[0])), selectedIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // A tap only records the row; nothing launches until a button is pressed.
                selectedIndex = which;
            }
        });
        builder.setPositiveButton(R.string.select_app_dialog_button_once, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Both buttons check for an empty list before indexing it with selectedIndex, and
                // dismiss the dialog either way.
                if (apps.size() > 0) {
                    // "Once" records only the last-used app, so the next chooser preselects it but
                    // launchApp still returns false for it.
                    preference.setSelectApp(type.getPrefTypePrev(), apps.get(selectedIndex).mComponentName, apps.get(selectedIndex).mUserHandle);
                    launchItem(apps.get(selectedIndex));
                }
                dismiss();
            }
        });
        builder.setNeutralButton(R.string.select_app_dialog_button_always, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (apps.size() > 0) {
                    // "Always" stores the app under both keys, so later launchApp calls start it
                    // without a chooser.
                    preference.setSelectApp(type.getPrefTypePrev(), apps.get(selectedIndex).mComponentName, apps.get(selectedIndex).mUserHandle);
                    preference.setSelectApp(type.getPrefTypeAlways(), apps.get(selectedIndex).mComponentName, apps.get(selectedIndex).mUserHandle);
                    launchItem(apps.get(selectedIndex));
                }
                dismiss();
            }
        });
        builder.setCancelable(true);
        return builder.create();
    }

    @Override
    public void onDestroyView() {
        // Unregisters only when a receiver was recorded.
        if (closeReceiver != null) {
            getActivity().unregisterReceiver(closeReceiver);
        }
        super.onDestroyView();
    }

    /* ListView のカスタム */
    public class AppListAdapter extends ArrayAdapter<SelectableApp> {

        /**
         * The assignment writes the enclosing class's static mContext, so creating an adapter
         * changes the context that launchItem and the fixed category names use.
         */
        public AppListAdapter(Context context, SelectableApp[] apps) {
            super(context, android.R.layout.simple_list_item_activated_1, android.R.id.text1, apps);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            float density;

            final SelectableApp app = this.getItem(position);
            // The parent builds the row from simple_list_item_activated_1 and fills text1 with the
            // item's toString, the app label.
            View row = super.getView(position, convertView, parent);
            TextView textView = (TextView)row.findViewById(android.R.id.text1);
            // The screen density converts the dp sizes below into pixels.
            density = mContext.getResources().getDisplayMetrics().density;
            // Text is forced to white from Lollipop on; older versions keep the layout's default
            // colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                textView.setTextColor(Color.WHITE);
            }
            // The icon is sized to a 48dp square, truncated to whole pixels: 72 by 72 at density
            // 1.5 and 126 by 126 at density 2.625.
            app.mIcon.setBounds(0, 0, (int)(48 * density), (int)(48 * density));
            textView.setCompoundDrawables(app.mIcon, null, null, null);
            // 行の上下左右のパディングと左右のドローアブルのパディングをdp単位で設定
            textView.setPadding((int)(8 * density + 0.5f), (int)(4 * density + 0.5f), (int)(8 * density + 0.5f), (int)(4 * density + 0.5f));
            // Spaces the icon from the label by 8dp, rounded the same way.
            textView.setCompoundDrawablePadding((int)(8 * density + 0.5f));
            return row;
       }

    }
}
