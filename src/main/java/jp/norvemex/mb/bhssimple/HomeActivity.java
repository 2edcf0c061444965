/*
 * Runs the launcher's home screen. The screen is a ViewPager holding a home page with up to one
 * side page on each side, plus an app-list view in the same frame that takes the pager's place
 * when shown. Page types, layout and theme come from PrefHomeSettings and are changed through
 * option-menu dialogs, which rebuild pages through the adapter and keep mLeftFragment,
 * mHomeFragment and mRightFragment in step with it. Pager indices follow the order left, home,
 * right, so with no side pages home sits at index 0. Broadcast receivers, package callbacks and a
 * call-state listener pass time ticks, app changes and screen state to the pages, and admin
 * settings start or cancel background display-limit tasks.
 */
package jp.norvemex.mb.bhssimple;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.norvemex.mb.bhssimple.Memo.MemoFragment;
import jp.norvemex.mb.bhssimple.compat.LauncherAppsCompat;
import jp.norvemex.mb.bhssimple.compat.UserHandleCompat;

/*
 * Home画面のアクティビティ
 */
public class HomeActivity extends FragmentActivity
    implements ViewPager.OnPageChangeListener, PrefAdminSettings.OnPrefAdminSettingsChangeListener,
    LauncherAppsCompat.OnAppsChangedCallbackCompat {
  /** アプリケーションコンテキスト */
  public Context mContext;
  /** 端末に設定されているHome画面設定情報 */
  public PrefHomeSettings mHomeSettings;
  /** 端末に設定されている簡単ホーム管理設定情報 */
  public PrefAdminSettings mAdminSettings;
  /** インストール済みアプリケーションからアプリケーション一覧を管理するAppListインスタンス */
  public AppList mAppList;
  /** ホーム画面表示制限タスク */
  public LimitHomeDisplayTask mHomeLimitTask;
  /** ホーム画面表示制限タスク：isNotSimpleModeHaveSystemAuthority() の場合 */
  public LimitHomeDisplayLTask mHomeLimitLTask;
  /** 設定画面表示制限タスク */
  public LimitSettingsDisplayTask mSettingsLimitTask;
  /** 設定画面表示制限タスク：isNotSimpleModeHaveSystemAuthority() の場合 */
  public LimitSettingsDisplayLTask mSettingsLimitLTask;

  /** ホーム画面関係のViewPager */
  public ViewPager mPager;
  /** ViewPagerのインディケーター */
  public MyPagerIndicator mPageIndicator;
  /** ViewPagerに乗っているホーム画面のフラグメント */
  public HomeBaseFragment mHomeFragment;
  /** ViewPagerに乗っている左側画面のフラグメント（通話履歴表示画面 or 予定表画面 or メモ画面） */
  public HomeBaseFragment mLeftFragment;
  /** ViewPagerに乗っている右側画面のフラグメント（通話履歴表示画面 or 予定表画面 or メモ画面） */
  public HomeBaseFragment mRightFragment;
  /** アプリケーション一覧画面 */
  public AppListScreen mAppListScreen;
  /** アプリ一覧画面を表示中か */
  public boolean mAppListShown = false;
  /** ViewPagerの現在タブ */
  public int mCurrentPage = 0;
  /** 左のサイドスクリーン */
  private static final int LEFT_SIDE_SCREEN = 0;
  /** ホーム画面 */
  private static final int HOME_SCREEN = 1;
  /** 右のサイドスクリーン */
  private static final int RIGHT_SIDE_SCREEN = 2;
  /** 画面がON状態か */
  public boolean screenOn = true;
  /** 表示中のダイアログ */
  public AlertDialog dialog = null;
  /** 起動中のホームアクティビティ */
  public static Activity instance;
  /** カレンダーパーミッションを要求したか */
  public boolean calendarPermissionAsked = false;
  /** 連絡先パーミッションを要求したか */
  public boolean contactsPermissionAsked = false;
  /** 端末情報パーミッションを要求したか */
  public boolean phonePermissionAsked = false;

  /**
   * Each is set by its register method in onCreate and unregistered in onDestroy. The profile and
   * restrictions receivers stay null below Lollipop because their register methods skip
   * registration there, so onDestroy checks every one for null.
   */
  public BroadcastReceiver closeDialogReceiver;
  public BroadcastReceiver profileReceiver;
  public BroadcastReceiver restrictionsReceiver;
  public BroadcastReceiver timeTickReceiver;
  public BroadcastReceiver screenReceiver;

  /**
   * Rebuilds the home page when updateHomeFragment posts a message. It is created last in
   * onCreate, so updateHomeFragment must not run before then.
   */
  public HomeHandler homeHandler;
  /** 通話状態のリスナー */
  public PhoneStateListener phoneStateListener;

  /**
   * Builds the screen in a fixed order: settings and the app list first, then the pager, which
   * onNewIntent needs, then the hidden app-list view, the receivers and finally the handler.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);
    // Only one home activity is kept: a previous instance that is still alive is finished before
    // the static reference is taken over.
    if (instance != null && !instance.isFinishing()) {
      instance.finish();
    }
    instance = this;
    UiUtils.setLegacyOverflow(getWindow(), false);
    mContext = getApplicationContext();
    // 設定情報を管理するPrefを読み込む
    mHomeSettings = new PrefHomeSettings(mContext);
    mAdminSettings = new PrefAdminSettings(mContext);
    // 設定変更のリスナーを設定する
    mAdminSettings.registerOnPrefAdminSettingsChangeListener(this);
    // AppListを生成する（アプリケーション一覧の情報を管理する）
    mAppList = AppList.getInstance(mContext);
    // Loads the app list once at startup; later reloads come through refreshAllApps when packages
    // or profiles change.
    mAppList.updateAppList();

    FrameLayout homeLayout = (FrameLayout) findViewById(R.id.framelayout_home);

    // ViewPagerを生成する（ホーム画面とサイドスクリーンをスクロールして遷移できるようにする）
    mPager = (ViewPager) findViewById(R.id.viewpager_home);
    mPager.setPageTransformer(true, new HomeViewPagerTransformer());
    mPageIndicator = (MyPagerIndicator) findViewById(R.id.indicator_home);

    // initPager must run before the onNewIntent call below, which reads the pager's adapter to
    // pick the home index.
    initPager();

    // アプリケーション一覧画面
    mAppListScreen = new AppListScreen(mContext, this);
    // The app-list view shares the frame with the pager and starts hidden; showAppListScreen swaps
    // visibility between the two.
    homeLayout.addView(mAppListScreen.getAppListScreenView());
    mAppListScreen.getAppListScreenView().setVisibility(View.GONE);

    // 起動時のインテントを処理する
    onNewIntent(getIntent());

    // システムダイアログを閉じる通知でアプリ一覧画面やダイアログを閉じる
    closeDialogReceiver = registerCloseDialogReceiver();
    // プロファイルの変化をアプリケーション一覧側に反映する
    profileReceiver = registerProfileReceiver();
    // 簡単ホーム使用設定 OFF 検知
    restrictionsReceiver = registerRestrictionsReceiver();
    // TICK 毎のクロック更新
    timeTickReceiver = registerTimeTickReceiver();
    // 画面ON OFF 検知
    screenReceiver = registerScreenReceiver();
    // アプリインストール/アンインストール/更新を反映
    LauncherAppsCompat.getInstance(mContext).addOnAppsChangedCallback(this);

    // Created on the main thread, so its messages are handled there, where views and fragments may
    // be changed.
    homeHandler = new HomeHandler(this);
  }

  /**
   * Replaces the home page with a new HomeFragment each time a message arrives; what the message
   * holds is not read. After the swap it redraws the indicator for the current page count and
   * theme, points mHomeFragment at the new fragment and tells the adapter its data changed.
   */
  public static class HomeHandler extends Handler {
    public HomeActivity activity;
    public HomeHandler(HomeActivity activity) { this.activity = activity; }

    @Override
    public void handleMessage(Message msg) {
      MyPagerAdapter adapter = (MyPagerAdapter) activity.mPager.getAdapter();
      int tabPos;
      // The home index depends on the page count. Example: a home-only pager has count 1, so
      // tabPos is HOME_SCREEN - 1 = 0; with both side pages the count is 3 and tabPos is 1.
      if (1 == adapter.getCount()) {
        tabPos = HOME_SCREEN - 1;
      } else {
        tabPos = HOME_SCREEN;
      }
      HomeFragment homeFragment = HomeFragment.newInstance(tabPos);
      adapter.replace(tabPos, "home", homeFragment);
      activity.mPageIndicator.setPageNum(adapter.getCount(), activity.getIndicatorIcon(activity.mHomeSettings.getHomeTheme()));
      activity.mPageIndicator.setCurrentPosition(activity.mCurrentPage);
      // The time-tick receiver, refreshAllApps, disposeAppShortcut and page selection all notify
      // mHomeFragment, so it must point at the fragment that is now in the adapter.
      activity.mHomeFragment = homeFragment;
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * ViewPagerを初期化する
   */
  public final void initPager() {
    // アダプターの生成
    MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager());

    // 左右画面の表示類型を取得し、インスタンス生成
    String leftTag = null;
    String rightTag = null;

    // Only call history, calendar and memo add a page. Any other type, including NO_SCREEN, adds
    // no page on that side.
    int leftType = mHomeSettings.getSideScreenLeftType();
    int rightType = mHomeSettings.getSideScreenRightType();

    // Cleared first so that a side whose type adds no page leaves its field null. The time-tick
    // receiver, refreshAllApps and disposeAppShortcut skip null side fragments.
    mLeftFragment = null;
    mRightFragment = null;

    // LEFT
    if (leftType == Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL) {
      mLeftFragment = CallHistoryAllFragment.newInstance(LEFT_SIDE_SCREEN);
      leftTag = "call_history_all_left";
    } else if (leftType == Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR) {
      mLeftFragment = CalendarFragment.newInstance(LEFT_SIDE_SCREEN);
      leftTag = "calendar_left";
    } else if (leftType == Const.COMMON_DEF_SIDE_SCREEN_TYPE_MEMO) {
      mLeftFragment = MemoFragment.newInstance(LEFT_SIDE_SCREEN);
      leftTag = "memo_left";
    }

    // RIGHT
    if (rightType == Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL) {
      mRightFragment = CallHistoryAllFragment.newInstance(RIGHT_SIDE_SCREEN);
      rightTag = "call_history_all_right";
    } else if (rightType == Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR) {
      mRightFragment = CalendarFragment.newInstance(RIGHT_SIDE_SCREEN);
      rightTag = "calendar_right";
    } else if (rightType == Const.COMMON_DEF_SIDE_SCREEN_TYPE_MEMO) {
      mRightFragment = MemoFragment.newInstance(RIGHT_SIDE_SCREEN);
      rightTag = "memo_right";
    }

    // HOME
    mHomeFragment = HomeFragment.newInstance(HOME_SCREEN);

    // 順番にViewPagerに追加する
    if (mLeftFragment != null) {
      // Pages are added in pager order. When a side page is absent the indices shift: with no left
      // page, home is at index 0.
      adapter.add(leftTag, mLeftFragment);
    }
    adapter.add("home", mHomeFragment);
    if (mRightFragment != null) {
      adapter.add(rightTag, mRightFragment);
    }
    // アダプターをViewPagerに設定
    mPager.setAdapter(adapter);
    mPager.setCurrentItem(HOME_SCREEN, false);
    // The indicator gets one dot per page and the drawable for the stored theme.
    mPageIndicator.setPageNum(adapter.getCount(), getIndicatorIcon(mHomeSettings.getHomeTheme()));
    mPageIndicator.setCurrentPosition(HOME_SCREEN);
    mCurrentPage = HOME_SCREEN;
    // 左右のフラグメント保持数を増やす
    mPager.setOffscreenPageLimit(5);
    // リスナーの設定
    mPager.addOnPageChangeListener(this);
  }

  /**
   * Maps the three theme types to indicator drawables. Any other value is logged and gets the
   * theme-type-1 drawable, so a bad stored theme still draws an indicator.
   */
  public final int getIndicatorIcon(int theme) {
    switch (theme) {
      case Const.COMMON_DEF_HOME_THEME_TYPE_1:
        return R.drawable.home_indicator_b;
      case Const.COMMON_DEF_HOME_THEME_TYPE_2:
        return R.drawable.home_indicator_g;
      case Const.COMMON_DEF_HOME_THEME_TYPE_3:
        return R.drawable.home_indicator_w;
      default:
        Log.e("BHSSimple", "Unknown Theme: " + theme);
        return R.drawable.home_indicator_b;
    }
  }

  /**
   * サイドスクリーンを再表示する
   */
  public final void insertSideScreens() {
    // Adds a side page at each end of a home-only pager, building each fragment from the stored
    // type. Callers check that only the home page is present and that both stored types are set,
    // and they call resetHomePager afterwards.
    MyPagerAdapter adapter = (MyPagerAdapter) mPager.getAdapter();

    // Empty tags and null fragments are what a side whose type has no page would get; the callers'
    // checks keep both sides set before this runs.
    String leftTag = "";
    String rightTag = "";

    int leftType = mHomeSettings.getSideScreenLeftType();
    int rightType = mHomeSettings.getSideScreenRightType();

    HomeBaseFragment leftFragment = null;
    HomeBaseFragment rightFragment = null;

    // LEFT
    switch (leftType) {
      case Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL:
        leftFragment = CallHistoryAllFragment.newInstance(LEFT_SIDE_SCREEN);
        leftTag = "call_history_all_left";
        break;
      case Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR:
        leftFragment = CalendarFragment.newInstance(LEFT_SIDE_SCREEN);
        leftTag = "calendar_left";
        break;
      case Const.COMMON_DEF_SIDE_SCREEN_TYPE_MEMO:
        leftFragment = MemoFragment.newInstance(LEFT_SIDE_SCREEN);
        leftTag = "memo_left";
      default:
        ;
    }

    // RIGHT
    switch (rightType) {
      case Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL:
        rightFragment = CallHistoryAllFragment.newInstance(RIGHT_SIDE_SCREEN);
        rightTag = "call_history_all_right";
        break;
      case Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR:
        rightFragment = CalendarFragment.newInstance(RIGHT_SIDE_SCREEN);
        rightTag = "calendar_right";
        break;
      case Const.COMMON_DEF_SIDE_SCREEN_TYPE_MEMO:
        rightFragment = MemoFragment.newInstance(RIGHT_SIDE_SCREEN);
        rightTag = "memo_right";
        break;
      default:
        ;
    }

    // The left insert must come first. It moves home to index 1, so the right insert at
    // RIGHT_SIDE_SCREEN lands after home: [home] becomes [left, home], then [left, home, right].
    adapter.insert(LEFT_SIDE_SCREEN, leftTag, leftFragment);
    adapter.insert(RIGHT_SIDE_SCREEN, rightTag, rightFragment);

    mLeftFragment = leftFragment;
    mRightFragment = rightFragment;
    // The callers' resetHomePager shows home, so home is recorded as the current page here as
    // well.
    mCurrentPage = HOME_SCREEN;
    mHomeFragment.notifyPageSelected();
  }

  /**
   * サイドスクリーンを追加する
   */
  public final void addSideScreensIfHomeOnly() {
    MyPagerAdapter adapter = (MyPagerAdapter) mPager.getAdapter();
    int leftType = mHomeSettings.getSideScreenLeftType();
    int rightType = mHomeSettings.getSideScreenRightType();

    // Defaults are used only when no side pages exist: calendar on the left and call history
    // on the right. They are saved before insertSideScreens, because that method reads the
    // types back from the settings.
    if (1 == adapter.getCount()) {
      // ホーム画面だけの場合、デフォルト値を設定
      if (leftType == Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN) {
        // Example: left is stored as NO_SCREEN and right as MEMO. The left becomes CALENDAR, the
        // right stays MEMO, and both are written back before the pages are built.
        leftType = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR;
      }
      if (rightType == Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN) {
        rightType = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL;
      }
      // 更新
      mHomeSettings.setSideScreenLeftType(leftType);
      mHomeSettings.setSideScreenRightType(rightType);
      insertSideScreens();
      // Reattaches the adapter so the pager shows the three pages and lands on home at index 1.
      resetHomePager();
    }
  }

  /**
   * サイドスクリーンを有効にして挿入する
   */
  public final void reinsertSideScreens() {
    MyPagerAdapter adapter = (MyPagerAdapter) mPager.getAdapter();
    int leftType = mHomeSettings.getSideScreenLeftType();
    int rightType = mHomeSettings.getSideScreenRightType();

    // Pages are added back only when both sides have a type. If either is NO_SCREEN, the pager
    // stays home-only.
    if (1 == adapter.getCount()
        && leftType != Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN
        && rightType != Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN) {
      // Called from onStart, so types set elsewhere while the pager was home-only, such as by a
      // preset file, bring the side pages back when the activity becomes visible.
      insertSideScreens();
      resetHomePager();
    }
  }

  /**
   * ViewPagerの表示をリフレッシュする
   */
  public final void resetHomePager() {
    // Makes the pager rebuild after pages are inserted or removed. needAllChange is called on the
    // adapter before notifyDataSetChanged, and setting the adapter again makes the ViewPager
    // recreate its pages. It then jumps to index 1 without animation, redraws the indicator for
    // the new count and restores the offscreen limit of 5, which keeps all three pages alive.
    MyPagerAdapter adapter = (MyPagerAdapter) mPager.getAdapter();
    adapter.needAllChange();
    adapter.notifyDataSetChanged();
    mPager.setAdapter(adapter);
    mPager.setCurrentItem(HOME_SCREEN, false);
    mPageIndicator.setPageNum(adapter.getCount(), getIndicatorIcon(mHomeSettings.getHomeTheme()));
    mPageIndicator.setCurrentPosition(HOME_SCREEN);
    mCurrentPage = HOME_SCREEN;
    mPager.setOffscreenPageLimit(5);
  }

  /**
   * メニューダイアログを作成する
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // オプションメニューのリソースを読み込む
    super.onCreateOptionsMenu(menu);
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.menu_item, menu);
    return true;
  }

  /**
   * メニューダイアログを表示する前に呼び出される
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Returning false while the app list is shown keeps the menu closed. Otherwise items are
    // switched on by index, so the order in R.menu.menu_item must match. Item 0 is hidden under
    // the home-edit restriction. Item 1 is shown only without the settings restriction and item 2
    // only with it, so exactly one of those two is visible.
    if (mAppListShown) {
      return false;
    } else {
      menu.getItem(0).setVisible(!mAdminSettings.getHomeEditRestriction());
      menu.getItem(1).setVisible(!mAdminSettings.getSettingsRestriction());
      menu.getItem(2).setVisible(mAdminSettings.getSettingsRestriction());
      // 4番目の項目は常に非表示
      menu.getItem(3).setVisible(false);
      return true;
    }
  }

  /**
   * アプリ一覧画面の表示を切り替える
   */
  public void showAppListScreen(boolean show, Const.COMMON_APPLIST_SCREEN_START_TYPE startType) {
    // A call with the state already in place does nothing, so the start type is applied only when
    // the list goes from hidden to shown.
    if (mAppListShown == show) {
      return;
    }

    if (show) {
      mPager.setVisibility(View.GONE);
      mAppListScreen.getAppListScreenView().setVisibility(View.VISIBLE);
      mAppListScreen.setAppListScreenStartType(startType);
    } else {
      mAppListScreen.getAppListScreenView().setVisibility(View.GONE);
      mPager.setVisibility(View.VISIBLE);
    }

    mAppListShown = show;
  }

  /**
   * メニューボタンが押されたときに呼び出される
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // One intent serves every case, and only the cases that start an activity fill it in. Each
    // launch is wrapped so that a missing target is logged instead of ending the home screen.
    // Handled items return true and any unknown id returns false.
    Intent intent = new Intent();
    switch (item.getItemId()) {
      case R.id.menuitem1: {
        // アプリ一覧画面を表示
        showAppListScreen(true, Const.COMMON_APPLIST_SCREEN_START_TYPE.NORMAL);
        break;
      }
      // 設定画面へ遷移
      case R.id.menuitem2_1: {
        intent.setAction(android.provider.Settings.ACTION_SETTINGS);
        try {
          startActivity(intent);
        } catch (Exception e) {
          Log.e("BHSSimple", "an application missing.");
        }
        break;
      }
      case R.id.menuitem2_2: {
        intent.setClass(mContext, SimpleSettingListActivity.class);
        try {
          startActivity(intent);
        } catch (Exception e) {
          Log.e("BHSSimple", "an application missing.");
        }
        break;
      }
        // 画面ロック設定
      case R.id.menuitem3: {
        // Opens the lock-screen chooser by explicit package and class name. If the device has no
        // such activity, the exception is caught and logged.
        intent.setClassName("com.android.settings", "com.android.settings.ChooseLockGeneric");
        try {
          startActivity(intent);
        } catch (Exception e) {
          Log.e("BHSSimple", "an application missing.");
        }
        break;
      }
        // テーマ設定
      case R.id.menuitem4: {
        showThemeDialog();
        break;
      }
        // レイアウト設定
      case R.id.menuitem5: {
        showLayoutDialog();
        break;
      }
        // サイド画面設定
      case R.id.menuitem6: {
        showSideScreenDialog();
        break;
      }
        // デフォルト起動アプリ設定
      case R.id.menuitem7: {
        // Kept in the dialog field so that the close-system-dialogs receiver and onDestroy can
        // dismiss it.
        this.dialog = SelectAppDialogFragment.openMenuDefaultLaunchDialog(this);
        break;
      }
        // 管理者設定
      case R.id.menuitem8: {
        // パスワード未設定の場合は管理メニュー、設定済みの場合はパスワード入力ダイアログを表示
        if (mAdminSettings.getAdminPass() == null) {
          MenuAdminDialogFragment menuDialog = new MenuAdminDialogFragment();
          menuDialog.show(getFragmentManager(), "");
        } else {
          MenuAdminPasswordDialogFragment menuDialog = new MenuAdminPasswordDialogFragment();
          menuDialog.show(getFragmentManager(), "");
        }
        break;
      }
        // ソフトウェア情報
      case R.id.menuitem9: {
        intent.setClass(mContext, MenuAppAbout.class);
        try {
          startActivity(intent);
        } catch (Exception e) {
          Log.e("BHSSimple", "an application missing.");
        }
        break;
      }
        // ソフトウェア使用許諾契約
      case R.id.menuitem10: {
        intent.setClass(mContext, MenuAppAgreement.class);
        try {
          startActivity(intent);
        } catch (Exception e) {
          Log.e("BHSSimple", "an application missing.");
        }
        break;
      }
      default: {
        return false;
      }
    }
    return true;
  }

  /**
   * Shows a single-choice dialog for the two home layouts and applies a new choice only on OK. Any
   * stored layout other than type 1 checks the second item. The pending choice lives in slot 0 of
   * an array because the anonymous listeners may capture only effectively final locals, yet they
   * must write the choice.
   */
  public final void showLayoutDialog() {
    // 現在のレイアウト
    int orgLayoutType = mHomeSettings.getHomeLayoutType();
    // 現在のレイアウトに応じてチェック位置を調整
    int checkedItem = (orgLayoutType == Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_1) ? 0 : 1;
    // 選択結果を受け取る型
    final int[] layoutChoice = { orgLayoutType, 0 };

    // レイアウトダイアログ
    AlertDialog.Builder layoutDialog = new AlertDialog.Builder(this);
    layoutDialog.setTitle(getResources().getString(R.string.menu_layout_title));
    String[] layoutList = {
        getResources().getString(R.string.menu_layout_layout1),
        getResources().getString(R.string.menu_layout_layout2),
    };
    layoutDialog.setSingleChoiceItems(layoutList, checkedItem,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // Item 0 maps to layout type 1 and item 1 to layout type 2.
            if (which == 0) {
              layoutChoice[0] = Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_1;
            } else {
              layoutChoice[0] = Const.COMMON_DEF_HOME_LAYOUT_SIMPLE_TYPE_2;
            }
          }
        });
    layoutDialog.setPositiveButton(getResources().getString(R.string.ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // 選択肢が同じであれば何もしない
            if (orgLayoutType == layoutChoice[0]) {
              return;
            }

            mHomeSettings.setHomeLayoutType(layoutChoice[0]);
            // Posts to homeHandler, which swaps in a new home fragment and redraws the indicator.
            updateHomeFragment();
            dialog.cancel();
          }
        });
    layoutDialog.setCancelable(true);
    AlertDialog dialog = layoutDialog.create();
    // Every dialog this class opens is stored here so the close-system-dialogs receiver or
    // onDestroy can dismiss it.
    this.dialog = dialog;
    dialog.show();
  }

  /**
   * First level of the side-page settings. Items 0 and 1 pick the left or right page and open the
   * type dialog; item 2 turns both side pages off.
   */
  public final void showSideScreenDialog() {
    // サイド画面設定ダイアログ 1段目
    AlertDialog.Builder sideScreenDialog = new AlertDialog.Builder(this);
    sideScreenDialog.setTitle(getResources().getString(R.string.menu_side_screen_title));
    String[] sideScreenList = {
        getResources().getString(R.string.menu_side_screen_left),
        getResources().getString(R.string.menu_side_screen_right),
        getResources().getString(R.string.menu_side_screen_none)
    };
    sideScreenDialog.setItems(sideScreenList, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        switch (which) {
          case 0: {
            // 左スクリーン
            SideScreen screen = SideScreen.LEFT_SCREEN;
            // Runs before the type dialog so that a home-only pager gains both pages with default
            // types. replaceSideScreen later writes to index 0 or 2 and needs both pages present.
            addSideScreensIfHomeOnly();
            showSideScreenTypeDialog(screen);
            break;
          }
          case 1: {
            // 右スクリーン
            SideScreen screen = SideScreen.RIGHT_SCREEN;
            addSideScreensIfHomeOnly();
            showSideScreenTypeDialog(screen);
            break;
          }
          // Any other item, here only the third, removes both side pages and stores NO_SCREEN for
          // each side.
          default: {
            // 無効
            disableSideScreens();
          }
        }
      }
    });

    sideScreenDialog.setCancelable(true);
    AlertDialog dialog = sideScreenDialog.create();
    this.dialog = dialog;
    dialog.show();
  }

  /**
   * Selects which end of the pager a dialog or replaceSideScreen acts on.
   */
  public enum SideScreen { LEFT_SCREEN, RIGHT_SCREEN };
  /**
   * Second-level dialog that picks the page type for one side and applies it on OK. A stored
   * NO_SCREEN is shown with the same defaults addSideScreensIfHomeOnly stores, calendar on the
   * left and call history on the right, so the checked item matches the page the pager shows. On
   * OK an unchanged type returns early; otherwise the type is saved for that side and the page at
   * its index is replaced.
   */
  public final void showSideScreenTypeDialog(SideScreen sideScreen) {
    int sideScreenType;

    if (sideScreen == SideScreen.LEFT_SCREEN) {
      sideScreenType = mHomeSettings.getSideScreenLeftType();
      // Example: a left side stored as NO_SCREEN is shown as CALENDAR, which the mapping below
      // turns into checked item 1.
      if (sideScreenType == Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN) {
        sideScreenType = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR;
      }
    } else {
      sideScreenType = mHomeSettings.getSideScreenRightType();
      if (sideScreenType == Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN) {
        sideScreenType = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL;
      }
    }

    // 2段目
    int checkedItem;
    // Call history checks item 0, calendar checks item 1, and anything else checks the memo item.
    // The list order below must match this mapping and the one in the click listener.
    if (sideScreenType == Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL) {
      checkedItem = 0;
    } else if (sideScreenType == Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR) {
      checkedItem = 1;
    } else {
      checkedItem = 2;
    }

    final int orgSideScreenType = sideScreenType;
    // Slot 0 holds the pending choice. The item listener writes it and OK reads it; it starts at
    // the shown type, so pressing OK without touching the list changes nothing.
    final int[] typeChoice = { sideScreenType, 0 };

    // ダイアログ 2段目
    AlertDialog.Builder sideScreenTypeDialog = new AlertDialog.Builder(HomeActivity.this);
    if (sideScreen == SideScreen.LEFT_SCREEN) {
      sideScreenTypeDialog.setTitle(getResources().getString(R.string.menu_side_screen_left_title));
    } else {
      sideScreenTypeDialog.setTitle(getResources().getString(R.string.menu_side_screen_right_title));
    }

    String[] sideScreenTypeList = {
        getResources().getString(R.string.call_history_title_all),
        getResources().getString(R.string.todays_event_title),
        getResources().getString(R.string.memo)
    };
    sideScreenTypeDialog.setSingleChoiceItems(sideScreenTypeList, checkedItem,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            if (which == 0) {
              // 通話履歴
              typeChoice[0] = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL;
            } else if (which == 1) {
              // 予定表
              typeChoice[0] = Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR;
            } else {
              // メモ
              typeChoice[0] = Const.COMMON_DEF_SIDE_SCREEN_TYPE_MEMO;
            }
          }
        });
    sideScreenTypeDialog.setPositiveButton(getResources().getString(R.string.ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // 選択肢が同じであれば何もしない
            if (orgSideScreenType == typeChoice[0]) {
              return;
            }
            if (sideScreen == SideScreen.LEFT_SCREEN) {
              mHomeSettings.setSideScreenLeftType(typeChoice[0]);
            } else {
              mHomeSettings.setSideScreenRightType(typeChoice[0]);
            }
            // The setting is written before the page is replaced, so both agree once the dialog
            // closes.
            replaceSideScreen(sideScreen, typeChoice[0]);
            dialog.cancel();
          }
        });

    sideScreenTypeDialog.setCancelable(true);
    AlertDialog dialog = sideScreenTypeDialog.create();
    this.dialog = dialog;
    dialog.show();
  }

  /**
   * Theme dialog whose three items map by position to theme types 1 to 3. A stored theme other
   * than types 1 and 2 checks the third item, and an unexpected item index is logged and treated
   * as type 1. A changed theme is saved and the home page rebuilt, and homeHandler then redraws
   * the indicator with the new theme's drawable.
   */
  public final void showThemeDialog() {
    // 現在のテーマ
    int orgTheme = mHomeSettings.getHomeTheme();
    // 現在のテーマに応じてチェック位置を調整
    int checkedItem;
    if (orgTheme == Const.COMMON_DEF_HOME_THEME_TYPE_1) {
      checkedItem = 0;
    } else if (orgTheme == Const.COMMON_DEF_HOME_THEME_TYPE_2) {
      checkedItem = 1;
    } else {
      checkedItem = 2;
    }
    // 選択結果を受け取る型
    final int[] themeChoice = { orgTheme, 0 };

    // テーマダイアログ
    AlertDialog.Builder themeDialog = new AlertDialog.Builder(this);
    themeDialog.setTitle(getResources().getString(R.string.menu_theme_title));
    String[] themeList = {
        getResources().getString(R.string.menu_theme_metal_black),
        getResources().getString(R.string.menu_theme_stone_gray),
        getResources().getString(R.string.menu_theme_clear_shell_white)
    };
    themeDialog.setSingleChoiceItems(themeList, checkedItem,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case 0:
                themeChoice[0] = Const.COMMON_DEF_HOME_THEME_TYPE_1;
                break;
              case 1:
                themeChoice[0] = Const.COMMON_DEF_HOME_THEME_TYPE_2;
                break;
              case 2:
                themeChoice[0] = Const.COMMON_DEF_HOME_THEME_TYPE_3;
                break;
              default:
                Log.e("BHSSimple", "Unknown selected theme item: " + which);
                themeChoice[0] = Const.COMMON_DEF_HOME_THEME_TYPE_1;
                break;
            }
          }
        });
    themeDialog.setPositiveButton(getResources().getString(R.string.ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // 選択肢が同じであれば何もしない
            if (orgTheme == themeChoice[0]) {
              return;
            }

            mHomeSettings.setHomeTheme(themeChoice[0]);
            updateHomeFragment();
            dialog.cancel();
          }
        });
    themeDialog.setCancelable(true);
    AlertDialog dialog = themeDialog.create();
    this.dialog = dialog;
    dialog.show();
  }

  /**
   * スクリーンを入れ替える
   * @param sideScreen
   *  入れ替えるスクリーンの位置
   *  SideScreen.LEFT_SCREEN or SideScreen.RIGHT_SCREEN
   * @param type
   *  表示するスクリーンの種類
   */
  public final void replaceSideScreen(SideScreen sideScreen, int type) {
    // Swaps the page at index 0 or 2 for a new fragment of the given type and points mLeftFragment
    // or mRightFragment at it. The fixed index assumes both side pages exist: callers come here
    // after addSideScreensIfHomeOnly, or only when both stored types are set.
    MyPagerAdapter adapter = (MyPagerAdapter) mPager.getAdapter();

    String tag;
    int index;
    HomeBaseFragment fragment;

    if (sideScreen == SideScreen.LEFT_SCREEN) {
      // Any type other than call history or calendar shows the memo page.
      if (type == Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL) {
        tag = "call_history_all_left";
        fragment = CallHistoryAllFragment.newInstance(LEFT_SIDE_SCREEN);
      } else if (type == Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR) {
        tag = "calendar_left";
        fragment = CalendarFragment.newInstance(LEFT_SIDE_SCREEN);
      } else {
        tag = "memo_left";
        fragment = MemoFragment.newInstance(LEFT_SIDE_SCREEN);
      }
      index = LEFT_SIDE_SCREEN;
    } else {
      if (type == Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALL_HISTORY_ALL) {
        tag = "call_history_all_right";
        fragment = CallHistoryAllFragment.newInstance(RIGHT_SIDE_SCREEN);
      } else if (type == Const.COMMON_DEF_SIDE_SCREEN_TYPE_CALENDAR) {
        tag = "calendar_right";
        fragment = CalendarFragment.newInstance(RIGHT_SIDE_SCREEN);
      } else {
        tag = "memo_right";
        fragment = MemoFragment.newInstance(RIGHT_SIDE_SCREEN);
      }
      index = RIGHT_SIDE_SCREEN;
    }

    adapter.replace(index, tag, fragment);

    if (sideScreen == SideScreen.LEFT_SCREEN) {
      mLeftFragment = fragment;
    } else {
      mRightFragment = fragment;
    }
    // Tells the pager the page set changed, so it drops the old fragment view at that index and
    // shows the new one.
    adapter.notifyDataSetChanged();
  }

  /**
   * サイドスクリーンを無効にする
   */
  public final void disableSideScreens() {
    MyPagerAdapter adapter = (MyPagerAdapter) mPager.getAdapter();
    // Only acts when side pages exist. Both types are stored as NO_SCREEN, so reinsertSideScreens
    // in onStart will not add them back.
    if (adapter.getCount() > 1) {
      removeSideScreens();
      mHomeSettings.setSideScreenLeftType(Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN);
      mHomeSettings.setSideScreenRightType(Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN);
      // The pager shrinks to the home page alone; resetHomePager redraws it and the indicator.
      resetHomePager();
    }
  }

  /**
   * サイドスクリーンが無効の場合、サイドスクリーンを除去
   */
  public final void removeSideScreensIfDisabled() {
    MyPagerAdapter adapter = (MyPagerAdapter) mPager.getAdapter();
    int leftType = mHomeSettings.getSideScreenLeftType();
    int rightType = mHomeSettings.getSideScreenRightType();
    // Removes side pages only when both types are NO_SCREEN.
    if (adapter.getCount() > 1
        && (leftType == Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN
            && rightType == Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN)) {
      removeSideScreens();
      // Like disableSideScreens, but driven by types already stored, such as those from a preset
      // file.
      resetHomePager();
    }
  }

  /**
   * サイドスクリーンの除去
   */
  public final void removeSideScreens() {
    // Removes the right page before the left one so the indices stay valid: [left, home, right]
    // loses index 2, then index 0, leaving [home]. Removing index 0 first would shift right to
    // index 1, and the second remove at index 2 would find no page. Home then sits at index 0,
    // which mCurrentPage records.
    MyPagerAdapter adapter = (MyPagerAdapter) mPager.getAdapter();
    adapter.remove(RIGHT_SIDE_SCREEN);
    adapter.remove(LEFT_SIDE_SCREEN);
    mCurrentPage = HOME_SCREEN - 1;
  }

  @Override
  public void onStart() {
    // Each time the activity becomes visible, it brings the side pages in line with stored
    // settings, starts or cancels the limit tasks, hides the app list and starts a fresh round of
    // permission requests.
    super.onStart();
    // プリセットXMLが更新されていれば読み込んでサイドスクリーンに反映する
    if (PresetXmlSetting.checkPresetXml(mContext)) {
      Log.d("BHSSimple", "PresetFile update!");
      PresetXmlSetting.readPresetXml(mContext);
      // When the preset file changed, the order matters. Pages are first removed if both types are
      // now NO_SCREEN, then added back if both are set. Only then, with both sides present, are
      // both pages replaced so that a changed type shows. The home page is rebuilt after that
      // through homeHandler.
      removeSideScreensIfDisabled();
      reinsertSideScreens();
      if (mHomeSettings.getSideScreenLeftType() != Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN
          && mHomeSettings.getSideScreenRightType() != Const.COMMON_DEF_SIDE_SCREEN_TYPE_NO_SCREEN) {
        replaceSideScreen(SideScreen.LEFT_SCREEN, mHomeSettings.getSideScreenLeftType());
        replaceSideScreen(SideScreen.RIGHT_SCREEN, mHomeSettings.getSideScreenRightType());
      }
      updateHomeFragment();
    } else {
      reinsertSideScreens();
    }
    updateHomeLimitTasks();
    updateSettingsLimitTasks();
    if (mAppListShown) {
      showAppListScreen(false, null);
    }
    // The asked flags are cleared so that requestRequiredPermissions may prompt again on every
    // start; within one start they keep it from asking twice.
    calendarPermissionAsked = false;
    contactsPermissionAsked = false;
    phonePermissionAsked = false;
    requestRequiredPermissions();
  }

  /**
   * On Android 11 and later, every one of the four permissions not yet granted is asked for in one
   * request, after a rationale dialog if the system says one should be shown for any of them. The
   * request code is 3 when READ_PHONE_STATE or CALL_PHONE is among them and Integer.MAX_VALUE
   * otherwise. Example: only READ_CALENDAR missing gives Integer.MAX_VALUE; READ_CONTACTS and
   * CALL_PHONE missing gives 3.
   */
  public final void requestRequiredPermissions() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      // A set flag means this start already asked, so the call back into this method from
      // onRequestPermissionsResult ends here.
      if (calendarPermissionAsked || contactsPermissionAsked || phonePermissionAsked) {
        return;
      }
      List<String> permissions = Arrays.asList(
          Manifest.permission.READ_PHONE_STATE,
          Manifest.permission.CALL_PHONE,
          Manifest.permission.READ_CALENDAR,
          Manifest.permission.READ_CONTACTS
      );
      List<String> missingPermissions = new ArrayList<>();
      for (String p : permissions) {
        if (mContext.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
          missingPermissions.add(p);
        }
      }
      if (missingPermissions.isEmpty()) {
        return;
      }
      boolean shouldShowRequestPermissionRationale = false;
      int requestCode = Integer.MAX_VALUE;
      for (String p : missingPermissions) {
        shouldShowRequestPermissionRationale |= shouldShowRequestPermissionRationale(p);
        if (Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE).contains(p)) {
          requestCode = 3;
        }
      }
      // All three flags are set together because the single request covers every group.
      phonePermissionAsked = true;
      contactsPermissionAsked = true;
      calendarPermissionAsked = true;
      if (shouldShowRequestPermissionRationale) {
        showPermissionDialog(missingPermissions.toArray(new String[]{}), requestCode);
      } else {
        requestPermissions(missingPermissions.toArray(new String[]{}), requestCode);
      }
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both phone
      // permissions are granted: one denied gives -1, and both denied give -2.
      int perm =
          mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) +
          mContext.checkSelfPermission(Manifest.permission.CALL_PHONE);
      // From Android 6 to 10 the groups are asked one at a time: calendar with code 2, contacts
      // with code 1, then both phone permissions together with code 3. Each result other than code
      // 3 calls this method again, which moves on to the next group not yet asked, so the prompts
      // form a chain.
      if (!calendarPermissionAsked && mContext.checkSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
        calendarPermissionAsked = true;
        requestPermissions(new String[]{ Manifest.permission.READ_CALENDAR }, 2);
      } else if (!contactsPermissionAsked && mContext.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
        contactsPermissionAsked = true;
        requestPermissions(new String[] { Manifest.permission.READ_CONTACTS }, 1);
      } else if (!phonePermissionAsked && perm != PackageManager.PERMISSION_GRANTED) {
        phonePermissionAsked = true;
        requestPermissions(new String[] { Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE }, 3);
      }
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // The limit tasks are updated, not cancelled, here. While the settings restriction holds, they
    // keep running with the home screen in the background.
    updateHomeLimitTasks();
    updateSettingsLimitTasks();
  }

  @Override
  public void onDestroy() {
    // A newer home activity may already have taken over the static reference.
    if (instance == this) {
      instance = null;
    }
    if (closeDialogReceiver != null) {
      unregisterReceiver(closeDialogReceiver);
    }
    if (profileReceiver != null) {
      unregisterReceiver(profileReceiver);
    }
    if (restrictionsReceiver != null) {
      unregisterReceiver(restrictionsReceiver);
    }
    if (timeTickReceiver != null) {
      unregisterReceiver(timeTickReceiver);
    }
    if (screenReceiver != null) {
      unregisterReceiver(screenReceiver);
    }
    if (mContext != null) {
      LauncherAppsCompat.getInstance(mContext).removeOnAppsChangedCallback(this);
    }
    // Stops the call-state updates from the listener that onRequestPermissionsResult registered.
    if (phoneStateListener != null) {
      ((TelephonyManager) mContext.getSystemService(TELEPHONY_SERVICE))
          .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }
    if (mPager != null) {
      mPager.removeOnPageChangeListener(this);
    }
    super.onDestroy();
    // Both task pairs are cancelled and their fields cleared once the activity itself is
    // destroyed.
    cancelHomeLimitTasks();
    cancelSettingsLimitTasks();
    overridePendingTransition(0, 0);
    // A new Configuration has orientation ORIENTATION_UNDEFINED, so onConfigurationChanged takes
    // its default branch. It finishes and, when this app is the default home, starts the home
    // intent again without animation.
    onConfigurationChanged(new Configuration());
  }

  /**
   * Cancels with interruption and clears the fields, so the next updateHomeLimitTasks call finds
   * null and starts a fresh task.
   */
  public final void cancelHomeLimitTasks() {
    if (mHomeLimitTask != null) {
      mHomeLimitTask.cancel(true);
      mHomeLimitTask = null;
    }
    if (mHomeLimitLTask != null) {
      mHomeLimitLTask.cancel(true);
      mHomeLimitLTask = null;
    }
  }

  /**
   * Same as cancelHomeLimitTasks, for the settings-display tasks.
   */
  public final void cancelSettingsLimitTasks() {
    if (mSettingsLimitTask != null) {
      mSettingsLimitTask.cancel(true);
      mSettingsLimitTask = null;
    }
    if (mSettingsLimitLTask != null) {
      mSettingsLimitLTask.cancel(true);
      mSettingsLimitLTask = null;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Defaults to staying as home. Only an explicit false for the use_simple_home restriction,
    // read on Lollipop and later, hands over through restartHomeLauncher; a missing key keeps this
    // home in place.
    boolean useSimpleHome = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      RestrictionsManager restrictionsMgr =
          (RestrictionsManager) HomeActivity.this.getSystemService(Context.RESTRICTIONS_SERVICE);
      Bundle restrictions = restrictionsMgr.getApplicationRestrictions();
      if (restrictions.containsKey("use_simple_home")) {
        useSimpleHome = restrictions.getBoolean("use_simple_home");
      }
    }
    if (!useSimpleHome) {
      HomeActivity.this.restartHomeLauncher();
    }
  }

  // 表示位置をホーム画面に合わせる
  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    setIntent(intent);
    // Picks the home index from the page count: 0 when only home exists, otherwise 1. A null
    // adapter is treated like a full pager.
    int pos;
    PagerAdapter adapter = mPager.getAdapter();
    if (adapter != null && 1 == adapter.getCount()) {
      pos = HOME_SCREEN - 1;
    } else {
      pos = HOME_SCREEN;
    }
    mPager.setCurrentItem(pos, false);
  }

  /**
   * ホーム画面での戻るキーのイベントを処理する
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed on key down. It closes the app list if that is shown; otherwise it passes
    // the event to the page on screen and ignores that page's result. Every other key goes to the
    // page on screen, and that page's result is returned. The page is taken from the adapter's
    // instantiateItem at the current index.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // 戻るキーが押された場合は各フラグメントに処理を委譲
      if (event.getAction() == KeyEvent.ACTION_DOWN) {
        if (mAppListShown) {
          showAppListScreen(false, null);
        } else {
          PagerAdapter fragmentPageAdapter = mPager.getAdapter();
          HomeBaseFragment currentFragment = (HomeBaseFragment) fragmentPageAdapter.instantiateItem(mPager, mPager.getCurrentItem());
          currentFragment.onKeyDown(keyCode, event);
        }
        return true;
      }
    } else {
      PagerAdapter fragmentPageAdapter = mPager.getAdapter();
      HomeBaseFragment currentFragment = (HomeBaseFragment) fragmentPageAdapter.instantiateItem(mPager, mPager.getCurrentItem());
      return currentFragment.onKeyDown(keyCode, event);
    }
    // Back events other than key down are consumed as well.
    return true;
  }

  // 各画面にショートカットの処理を通知する
  public void disposeAppShortcut(AppInfo info, Const.COMMON_APP_SHORTCUT_DISPOSE_TYPE disposeType){
    // Sends the shortcut change to every page that exists, left to right; a side fragment is null
    // when its page is absent.
    if(mLeftFragment != null) mLeftFragment.notifyNewAppShortcutSetup(info, disposeType);
    mHomeFragment.notifyNewAppShortcutSetup(info, disposeType);
    if(mRightFragment != null) mRightFragment.notifyNewAppShortcutSetup(info, disposeType);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // 縦横以外の向きになった場合は終了してホームを起動し直す
    switch (newConfig.orientation) {
      case Configuration.ORIENTATION_LANDSCAPE:
      case Configuration.ORIENTATION_PORTRAIT:
        break;
      // Finishing comes first. A new home task is started only when this app is the default home;
      // otherwise the activity just finishes.
      default: {
        finish();
        if (UiUtils.isMyHomeAppDefault(this)) {
          Intent intent = new Intent();
          intent.setAction(Intent.ACTION_MAIN);
          intent.addCategory(Intent.CATEGORY_HOME);
          intent.addFlags(
              Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
          overridePendingTransition(0, 0);
          startActivity(intent);
        }
      }
    }
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    return super.dispatchTouchEvent(event);
  }

  public final BroadcastReceiver registerCloseDialogReceiver() {
    BroadcastReceiver receiver;
    // System dialog を閉じる操作の通知リスナー
    IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    // Hides the app list and dismisses both the dialog held in the dialog field and the static
    // dialog of SelectAppDialogFragment, each only if it is set.
    receiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {
        if (mAppListShown) {
          showAppListScreen(false, null);
        }

        if (dialog != null) {
          dialog.dismiss();
        }

        if(null != SelectAppDialogFragment.mDialog){
          SelectAppDialogFragment.mDialog.dismiss();
        }

      }
    };
    registerReceiver(receiver, filter);
    return receiver;
  }

  public final BroadcastReceiver registerProfileReceiver() {
    // Managed-profile broadcasts exist from Lollipop on, so earlier versions register nothing and
    // return null. Each added or removed profile reloads the app list and notifies every page.
    BroadcastReceiver receiver = null;
    // プロファイル状態の変化をアプリ一覧側に反映する
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_MANAGED_PROFILE_ADDED);
      filter.addAction(Intent.ACTION_MANAGED_PROFILE_REMOVED);
      receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
          refreshAllApps();
        }
      };
      registerReceiver(receiver, filter);
    }
    return receiver;
  }

  public final BroadcastReceiver registerRestrictionsReceiver() {
    BroadcastReceiver receiver = null;
    // 簡単ホーム使用設定 OFF 検知
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      IntentFilter filter = new IntentFilter();
      filter.addAction(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
      // Follows the same rule as onResume: only an explicit false for use_simple_home hands the
      // home role over through restartHomeLauncher, while a missing key or true does nothing.
      receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RestrictionsManager restrictionsMgr =
                (RestrictionsManager) HomeActivity.this
                    .getSystemService(Context.RESTRICTIONS_SERVICE);
            Bundle restrictions = restrictionsMgr.getApplicationRestrictions();
            boolean uninstall = false;
            if (restrictions.containsKey("use_simple_home")) {
              uninstall = !restrictions.getBoolean("use_simple_home");
            }
            if (uninstall) {
              restartHomeLauncher();
            }
          }
        }
      };
      registerReceiver(receiver, filter);
    }
    return receiver;
  }

  public final BroadcastReceiver registerTimeTickReceiver() {
    BroadcastReceiver receiver = null;
    // TICK 毎のクロック更新
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_TIME_TICK);
    // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code, which
    // is why it is registered here. Ticks are dropped while screenOn is false, as set by the
    // screen receiver.
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // 時刻変更の通知
        if (screenOn) {
          if (mLeftFragment != null) {
            mLeftFragment.notifyTimeTick();
          }
          mHomeFragment.notifyTimeTick();
          if (mRightFragment != null) {
            mRightFragment.notifyTimeTick();
          }
        }
      }
    };
    registerReceiver(receiver, filter);
    return receiver;
  }

  public final BroadcastReceiver registerScreenReceiver() {
    BroadcastReceiver receiver = null;
    // 画面ON OFF 検知
    IntentFilter filter = new IntentFilter();
    filter.addAction(Intent.ACTION_SCREEN_ON);
    filter.addAction(Intent.ACTION_SCREEN_OFF);
    // Screen on restarts the limit tasks if the settings restriction still holds. Screen off
    // cancels them and, through screenOn, stops clock updates.
    receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        // 画面ON OFF の通知
        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
          screenOn = true;
          updateHomeLimitTasks();
          updateSettingsLimitTasks();
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
          screenOn = false;
          cancelHomeLimitTasks();
          cancelSettingsLimitTasks();
        }
      }
    };
    registerReceiver(receiver, filter);
    return receiver;
  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public void onPageScrollStateChanged(int state) {
  }

  @Override
  public void onPageSelected(int position) {
    // Indices follow the three-page layout: 0 is left, 1 is home and 2 is right. The indicator
    // follows the selection, and the selected page is told that it is shown.
    mCurrentPage = position;
    mPageIndicator.setCurrentPosition(position);
    switch (position) {
      case LEFT_SIDE_SCREEN:
        mLeftFragment.notifyPageSelected();
        break;
      case HOME_SCREEN:
        mHomeFragment.notifyPageSelected();
        break;
      case RIGHT_SIDE_SCREEN:
        mRightFragment.notifyPageSelected();
        break;
    }
  }

  /**
   * ホームタブに移動する
   */
  public void onPageSelectHome() {
    // Does nothing when home is already current. This setCurrentItem animates, unlike the jumps
    // elsewhere that pass false.
    if (mCurrentPage != HOME_SCREEN) {
      mPager.setCurrentItem(HOME_SCREEN);
      mPageIndicator.setCurrentPosition(HOME_SCREEN);
      mCurrentPage = HOME_SCREEN;
      MyPagerAdapter adapter = (MyPagerAdapter) mPager.getAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onAdminPassChanged() {
    // Nothing
  }

  @Override
  public void onSettingsRestrictionChanged() {
    // A change to the settings restriction starts or cancels both kinds of limit task at once.
    updateHomeLimitTasks();
    updateSettingsLimitTasks();
  }

  @Override
  public void onHomeEditRestrictionChanged() {
    // Nothing
  }

  // 設定制限が有効なら表示制限タスクを起動し、無効ならキャンセルする
  public final void updateHomeLimitTasks() {
    // Tasks run only while this app is the default home and the settings restriction is on;
    // otherwise both home tasks are cancelled. isNotSimpleModeHaveSystemAuthority picks between
    // the L variant and the plain one. A task is created only when its field is null or holds a
    // cancelled task, so the repeated calls from onStart, onStop, the screen receiver and the
    // settings listener do not stack tasks.
    if (UiUtils.isMyHomeAppDefault(this) && mAdminSettings.getSettingsRestriction()) {
      if (isNotSimpleModeHaveSystemAuthority()) {
        if (mHomeLimitLTask == null || mHomeLimitLTask.isCancelled()) {
          mHomeLimitLTask = new LimitHomeDisplayLTask(getApplicationContext());
          mHomeLimitLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
      } else {
        if (mHomeLimitTask == null || mHomeLimitTask.isCancelled()) {
          mHomeLimitTask = new LimitHomeDisplayTask(getApplicationContext());
          mHomeLimitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
      }
    } else {
      cancelHomeLimitTasks();
    }
  }

  /**
   * Uses the same start and cancel rules as updateHomeLimitTasks, for the settings-display tasks.
   */
  public final void updateSettingsLimitTasks() {
    if (UiUtils.isMyHomeAppDefault(this) && mAdminSettings.getSettingsRestriction()) {
      if (isNotSimpleModeHaveSystemAuthority()) {
        if (mSettingsLimitLTask == null || mSettingsLimitLTask.isCancelled()) {
          mSettingsLimitLTask = new LimitSettingsDisplayLTask(getApplicationContext());
          mSettingsLimitLTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
      } else {
        if (mSettingsLimitTask == null || mSettingsLimitTask.isCancelled()) {
          mSettingsLimitTask = new LimitSettingsDisplayTask(getApplicationContext());
          mSettingsLimitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
      }
      // From Android 6, with a secure lock screen, the global add_users_when_locked setting is set
      // back to 0 whenever it reads 1; a missing value reads as 0 and is left alone.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        KeyguardManager mgr = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (mgr.isKeyguardSecure()) {
          if (1 == android.provider.Settings.Global.getInt(getContentResolver(), "add_users_when_locked", 0)) {
            Settings.Global.putInt(getContentResolver(), "add_users_when_locked", 0);
          }
        }
      }
    } else {
      cancelSettingsLimitTasks();
    }
  }

  /**
   * True only for one exact Build.MODEL value on Lollipop or later; every other device uses the
   * plain limit tasks.
   */
  public static boolean isNotSimpleModeHaveSystemAuthority() {
    return Build.MODEL.equals("Nexus 5") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  // パーミッションの説明ダイアログを表示し、OKでパーミッションを要求する
  @RequiresApi(Build.VERSION_CODES.M)
  public void showPermissionDialog(@NonNull final String[] permissions, final int requestCode) {
    // The dialog cannot be cancelled, so the request goes out only through OK. Before requesting,
    // OK rebuilds the home page, and the dialog is kept in the dialog field like the menu dialogs.
    AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.permission_dialog_title))
        .setMessage(getResources().getString(R.string.permission_dialog_message))
        .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface dialog, int which) {
                               HomeActivity.this.updateHomeFragment();
                               dialog.cancel();
                               requestPermissions(permissions, requestCode);
                             }
                           }
        ).setCancelable(false).create();
    this.dialog = dialog;
    dialog.show();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permission, @NonNull int[] grantResult) {
    // Code 3 is the phone request, and only its first result is checked. Any other code goes back
    // to requestRequiredPermissions, which on Android 6 to 10 asks for the next group.
    if (requestCode == 3) {
      if (grantResult.length > 0 && grantResult[0] == PackageManager.PERMISSION_GRANTED) {
        // 通話状態が変わったらホーム画面を更新する
        TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(TELEPHONY_SERVICE);
        PhoneStateListener listener = new PhoneStateListener() {
          @Override
          public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
              case TelephonyManager.CALL_STATE_IDLE:
              case TelephonyManager.CALL_STATE_OFFHOOK:
              case TelephonyManager.CALL_STATE_RINGING:
                if(null != mHomeFragment) {
                  mHomeFragment.notifyPageSelected();
                }
                break;
            }
          }
        };
        // Each granted code-3 result replaces the listener, and every call-state change refreshes
        // the home page until onDestroy stops it.
        if (phoneStateListener != null) {
          telManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        phoneStateListener = listener;
        telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
      }
    } else {
      requestRequiredPermissions();
    }
  }

  /**
   * All five package callbacks ignore their arguments and reload the whole app list.
   */
  @Override
  public void onPackageRemoved(String packageName, UserHandleCompat userHandle) {
    refreshAllApps();
  }

  @Override
  public void onPackageAdded(String packageName, UserHandleCompat userHandle) {
    refreshAllApps();
  }

  @Override
  public void onPackageChanged(String packageName, UserHandleCompat userHandle) {
    refreshAllApps();
  }

  @Override
  public void onPackagesAvailable(String[] packageNames, UserHandleCompat userHandle, boolean replacing) {
    refreshAllApps();
  }

  @Override
  public void onPackagesUnavailable(String[] packageNames, UserHandleCompat userHandle, boolean replacing) {
    refreshAllApps();
  }

  public final void restartHomeLauncher() {
    // Briefly enables DummyActivity, asks the package manager to resolve the home intent, disables
    // the component again and finishes this activity. DONT_KILL_APP keeps the process running
    // across both component state changes.
    PackageManager pm = getApplicationContext().getPackageManager();
    ComponentName componentName =
        ComponentName.unflattenFromString("jp.norvemex.mb.bhssimple/jp.norvemex.mb.bhssimple.DummyActivity");
    pm.setComponentEnabledSetting(componentName,
        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
        PackageManager.DONT_KILL_APP);
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_HOME);
    pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
    pm.setComponentEnabledSetting(componentName,
        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.DONT_KILL_APP);
    finish();
  }

  public final void refreshAllApps() {
    // The app list is reloaded first so that the pages and the app-list screen read fresh data
    // when they are notified.
    if (null != mAppList) {
      mAppList.updateAppList();
    }
    // Each page that exists is notified, so a home-only pager still refreshes its shortcuts.
    if (null != mLeftFragment) {
      mLeftFragment.notifyUpdateApplication();
    }
    if (null != mHomeFragment) {
      mHomeFragment.notifyUpdateApplication();
    }
    if (null != mRightFragment) {
      mRightFragment.notifyUpdateApplication();
    }
    if (null != mAppListScreen) {
      mAppListScreen.notifyUpdateApplicationState();
    }
  }

  public void updateHomeFragment() {
    // Posts a message instead of rebuilding directly, so the swap happens later on the main thread
    // in HomeHandler.
    homeHandler.sendEmptyMessage(0);
  }
}
