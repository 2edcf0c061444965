/*
 * Tests the home pager and its pages under Robolectric with native graphics, starting HomeActivity
 * through TestHost. DeviceProvider serves call-log and calendar-instance rows from in-memory
 * SQLite. setUp registers it for both authorities, grants the read and phone permissions, and
 * installs a new MemoDataControl. Helpers insert calls, events and memos, drive menus and dialogs,
 * and read back page rows, indicator dots and stored memo positions. Most steps end in settle, so
 * looper work and layout finish before the assertions run.
 */
package jp.norvemex.mb.bhssimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jp.norvemex.mb.bhssimple.Calendar.SimpleCalendarDialogFragment;
import jp.norvemex.mb.bhssimple.Memo.MemoDataControl;
import jp.norvemex.mb.bhssimple.Memo.MemoDataListAdapter;
import jp.norvemex.mb.bhssimple.Memo.MemoFragment;
import jp.norvemex.mb.bhssimple.Memo.MemoOpenHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * The home pager, its side pages (call history, today's events, memo), the month calendar and
 * the display items of the options menu, run from the HOME intent.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest {

    /** The device's call log and calendar instances, in SQLite. */
    public static class DeviceProvider extends ContentProvider {
        /**
         * Each provider instance has its own database. setUp creates two instances, so calls and
         * events live in separate databases, each of which has both tables.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that is lost with the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT,"
                    + " type INTEGER, date INTEGER, new INTEGER)");
            // begin and end are quoted because both are SQL keywords.
            db.execSQL("CREATE TABLE instances (_id INTEGER PRIMARY KEY, \"begin\" INTEGER,"
                    + " \"end\" INTEGER, title TEXT, allDay INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args,
                            String sort) {
            // Call-log queries pass through with the caller's selection and sort order.
            if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
                return db.query("calls", projection, selection, args, null, null, sort);
            }
            // instances/when/<begin>/<end>: the instances that overlap that range
            List<String> range = uri.getPathSegments();
            // The caller's selection is ignored. For instances/when/100/200, segment 2 is 100 and
            // segment 3 is 200, so rows with begin < 200 and end > 100 are kept; an event ending
            // exactly at 100 is excluded.
            return db.query("instances", projection, "\"begin\" < ? AND \"end\" > ?",
                    new String[] {range.get(3), range.get(2)}, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The table is chosen by authority, the same way query chooses it.
            db.insert(CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : "instances",
                    null, values);
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Delete and update change nothing and report 0 rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Each call creates a separate provider instance with its own database.
        Robolectric.setupContentProvider(DeviceProvider.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(DeviceProvider.class, CalendarContract.AUTHORITY);
        shadowOf((Application) TestHost.context()).grantPermissions(
                Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CALENDAR,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.READ_CONTACTS);
        // The memo store is one process-wide object.
        MemoDataControl.instance = new MemoDataControl();
    }

    /** Lets posted work and the next frames run. */
    static void settle() {
        // Advances the main looper clock by 100 ms, running everything due in that time, not only
        // what is already queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static MyPagerAdapter adapter(HomeActivity home) {
        return (MyPagerAdapter) home.mPager.getAdapter();
    }

    static Fragment page(HomeActivity home, int position) {
        // The tests compare this result by identity with the activity's fragment fields.
        return (Fragment) adapter(home).instantiateItem(home.mPager, position);
    }

    static AlertDialog menu(HomeActivity home, int itemId) {
        // The menu item goes to the activity, and the dialog it opens is read back as the latest
        // alert dialog.
        shadowOf(home).clickMenuItem(itemId);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void choose(AlertDialog dialog, int item) {
        // Selects the list item, then confirms with the positive button.
        shadowOf(dialog).clickOnItem(item);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    static int background(View view) {
        // The cast requires the view's background to be a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static boolean checkedDot(HomeActivity home, int position) {
        // The indicator holds one RadioButton per page, in page order.
        return ((RadioButton) home.mPageIndicator.getChildAt(position)).isChecked();
    }

    /**
     * Inserts through the resolver so the row reaches DeviceProvider's calls table. The NEW column
     * is left unset.
     */
    static void addCall(String number, String name, int type, long date) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.CACHED_NAME, name);
        call.put(CallLog.Calls.TYPE, type);
        call.put(CallLog.Calls.DATE, date);
        TestHost.context().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
    }

    static View callRow(CallHistoryAllFragment calls, int position) {
        ListView list = calls.mCallLogListView;
        // Builds the row from the list adapter directly, so no layout pass of the ListView is
        // needed.
        return list.getAdapter().getView(position, null, list);
    }

    static String callName(CallHistoryAllFragment calls, int position) {
        return ((TextView) callRow(calls, position).findViewById(R.id.call_history_name)).getText().toString();
    }

    @Test
    public void homePageFollowsThemeAndLayoutTicksAndShowsOneDotPerPage() {
        PrefHomeSettings prefs = new PrefHomeSettings(TestHost.context());
        // Theme 3 and layout 3 show up below as the theme_background_w color, three simple buttons
        // and shortcut 12 shown.
        prefs.setHomeTheme(3);
        prefs.setHomeLayoutType(3);
        HomeActivity home = TestHost.startHome();
        HomeFragment fragment = (HomeFragment) home.mHomeFragment;
        assertEquals(3, fragment.mSimpleButtons.size());
        assertTrue(fragment.mView.findViewById(R.id.linearlayout_home_app_shortcut_12).isShown());
        assertEquals(home.getColor(R.color.theme_background_w), background(fragment.mView));

        // Blanking the time text shows that the tick broadcast rewrote it.
        fragment.mTime.setText("");
        home.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_TIME_TICK));
        settle();
        String now = new SimpleDateFormat(home.getString(R.string.home_time_format)).format(new Date());
        assertEquals(now, fragment.mTime.getText().toString());

        // Three dots for left, home and right. Home is page 1, so its dot starts checked.
        assertEquals(3, home.mPageIndicator.getChildCount());
        assertTrue(checkedDot(home, 1));
        // Without smooth scrolling the page change is immediate, and the checked dot follows it.
        home.mPager.setCurrentItem(2, false);
        assertTrue(checkedDot(home, 2));
        assertFalse(checkedDot(home, 1));
    }

    @Test
    public void optionsMenuSetsThemeLayoutAndSideScreensAndShowsItemsByRestriction() {
        HomeActivity home = TestHost.startHome();
        PrefHomeSettings prefs = home.mHomeSettings;
        // Kept to check that a theme change replaces the home fragment rather than restyling it.
        HomeBaseFragment oldHome = home.mHomeFragment;

        // Dialog item 1 stores theme 2, whose background is theme_background_g.
        choose(menu(home, R.id.menuitem4), 1);
        assertEquals(2, prefs.getHomeTheme());
        assertNotSame(oldHome, home.mHomeFragment);
        assertFalse(oldHome.isAdded());
        assertSame(home.mHomeFragment, page(home, 1));
        // The new fragment's view is a direct child of the pager, so it is attached to the pager
        // rather than left detached.
        assertSame(home.mPager, home.mHomeFragment.getView().getParent());
        assertEquals(home.getColor(R.color.theme_background_g), background(home.mHomeFragment.getView()));

        // Layout item 1 stores type 3, which gives three simple buttons.
        choose(menu(home, R.id.menuitem5), 1);
        assertEquals(3, prefs.getHomeLayoutType());
        assertEquals(3, ((HomeFragment) home.mHomeFragment).mSimpleButtons.size());

        // "None" leaves the home page alone, "Left" brings the side pages back, then memo
        shadowOf(menu(home, R.id.menuitem6)).clickOnItem(2);
        settle();
        // Item 2 drops both side pages: only the home page and its single dot remain, and the
        // right type is stored as 0.
        assertEquals(1, adapter(home).getCount());
        assertEquals(1, home.mPageIndicator.getChildCount());
        assertEquals(0, prefs.getSideScreenRightType());
        // Item 0 opens a second dialog for the left screen. Its item 2 stores left type 5 (memo),
        // and the right type becomes 1 (call history).
        shadowOf(menu(home, R.id.menuitem6)).clickOnItem(0);
        choose((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), 2);
        assertEquals(5, prefs.getSideScreenLeftType());
        assertEquals(1, prefs.getSideScreenRightType());
        assertTrue(page(home, 0) instanceof MemoFragment);
        assertSame(home.mHomeFragment, page(home, 1));
        assertTrue(page(home, 2) instanceof CallHistoryAllFragment);
        assertEquals(3, home.mPageIndicator.getChildCount());
        for (int i = 0; i < 3; i++) {
            assertSame(home.mPager, page(home, i).getView().getParent());
        }

        // A fresh RoboMenu is inflated and prepared directly, because item visibility is set in
        // onPrepareOptionsMenu.
        Menu menu = new RoboMenu(home);
        home.onCreateOptionsMenu(menu);
        assertTrue(home.onPrepareOptionsMenu(menu));
        // With both restrictions off, items 1 and 2_1 show while 2_2 and 3 are hidden.
        assertTrue(menu.findItem(R.id.menuitem1).isVisible());
        assertTrue(menu.findItem(R.id.menuitem2_1).isVisible());
        assertFalse(menu.findItem(R.id.menuitem2_2).isVisible());
        assertFalse(menu.findItem(R.id.menuitem3).isVisible());
        // Turning on the home-edit and settings restrictions hides 1 and 2_1 and shows 2_2.
        home.mAdminSettings.setHomeEditRestriction(true);
        home.mAdminSettings.setSettingsRestriction(true);
        home.onPrepareOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menuitem1).isVisible());
        assertFalse(menu.findItem(R.id.menuitem2_1).isVisible());
        assertTrue(menu.findItem(R.id.menuitem2_2).isVisible());
    }

    @Test
    public void dateAndTimeOpenTodaysMonthUntilClosed() {
        HomeActivity home = TestHost.startHome();
        // A click on the date and time area opens the calendar dialog fragment under the tag
        // "calendar".
        home.mHomeFragment.getView().findViewById(R.id.date_and_time).performClick();
        settle();
        SimpleCalendarDialogFragment calendar = (SimpleCalendarDialogFragment)
                home.getSupportFragmentManager().findFragmentByTag("calendar");
        assertTrue(calendar.getDialog().isShowing());
        assertFalse(calendar.isCancelable());
        // CalendarView reports its date in milliseconds. Only year, month and day are compared,
        // not the exact time.
        Calendar shown = Calendar.getInstance();
        shown.setTimeInMillis(((CalendarView) calendar.getDialog()
                .findViewById(R.id.simple_calendar_view)).getDate());
        Calendar today = Calendar.getInstance();
        assertEquals(today.get(Calendar.YEAR), shown.get(Calendar.YEAR));
        assertEquals(today.get(Calendar.MONTH), shown.get(Calendar.MONTH));
        assertEquals(today.get(Calendar.DATE), shown.get(Calendar.DATE));

        // The close button removes the fragment, not only the dialog.
        calendar.getDialog().findViewById(R.id.simple_calendar_close_btn).performClick();
        settle();
        assertNull(home.getSupportFragmentManager().findFragmentByTag("calendar"));
    }

    @Test
    public void callHistoryListsCallsNewestFirstWithTypeNameAndTime() {
        HomeActivity home = TestHost.startHome();
        // On the default layout the right page is call history.
        CallHistoryAllFragment calls = (CallHistoryAllFragment) home.mRightFragment;
        // The empty view shows while the call log has no rows.
        assertEquals(View.VISIBLE, calls.mEmptyView.getVisibility());

        long now = System.currentTimeMillis();
        addCall("0311112222", "Alice", CallLog.Calls.INCOMING_TYPE, now - 3_600_000);
        addCall("0399998888", null, CallLog.Calls.MISSED_TYPE, now - 60_000);
        // Number -2 with no cached name is shown as the withheld label.
        addCall("-2", null, CallLog.Calls.OUTGOING_TYPE, now);
        // The page shows the rows added after start once it is switched to and settled.
        home.mPager.setCurrentItem(2, false);
        settle();

        assertEquals(View.GONE, calls.mEmptyView.getVisibility());
        assertEquals(3, calls.mCallLogListView.getCount());
        // Expected newest first: the withheld outgoing call now, the unnamed missed number a
        // minute back, then the named incoming call an hour back.
        String[] names = {home.getString(R.string.call_history_withheld), "0399998888", "Alice"};
        int[] icons = {calls.mTypeOutgoingId, calls.mTypeMissedId, calls.mTypeIncomingId};
        long[] dates = {now, now - 60_000, now - 3_600_000};
        SimpleDateFormat format = new SimpleDateFormat(home.getString(R.string.call_history_time_format));
        for (int i = 0; i < 3; i++) {
            View row = callRow(calls, i);
            TextView name = row.findViewById(R.id.call_history_name);
            assertEquals(names[i], name.getText().toString());
            assertEquals(format.format(new Date(dates[i])),
                    ((TextView) row.findViewById(R.id.call_history_time)).getText().toString());
            assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.call_history_type))
                    .getDrawable()).getCreatedFromResId());
            // Only the missed row, at index 1, uses the missed text color.
            assertEquals(home.getColor(i == 1 ? calls.mListTextMissedColor : calls.mListTextColor),
                    name.getCurrentTextColor());
        }
    }

    @Test
    public void newMissedCallShowsThePhoneBadgeOnCallStateChange() {
        HomeActivity home = TestHost.startHome();
        // Passes the READ_PHONE_STATE grant to the activity under request code 3. The call-state
        // checks below depend on it.
        home.onRequestPermissionsResult(3, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowTelephonyManager phone = shadowOf(home.getSystemService(TelephonyManager.class));
        View phoneBadge = home.mHomeFragment.getView().findViewById(R.id.textview_home_call_badge_1);
        View mailBadge = home.mHomeFragment.getView().findViewById(R.id.textview_home_call_badge_2);

        // A missed call without NEW set leaves the badge hidden on a state change.
        addCall("0311112222", null, CallLog.Calls.MISSED_TYPE, System.currentTimeMillis());
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(View.INVISIBLE, phoneBadge.getVisibility());

        // Only a missed call with NEW = 1 turns the phone badge on; the second badge stays hidden.
        ContentValues missed = new ContentValues();
        missed.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        missed.put(CallLog.Calls.NEW, 1);
        home.getContentResolver().insert(CallLog.Calls.CONTENT_URI, missed);
        phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(View.VISIBLE, phoneBadge.getVisibility());
        assertEquals(View.INVISIBLE, mailBadge.getVisibility());
    }

    @Test
    public void callRowsPreferTheNameAndShowOtherTypesAsIncoming() {
        long now = System.currentTimeMillis();
        // A cached name is shown instead of the number, even for a number such as -1.
        addCall("-1", "Bob", CallLog.Calls.INCOMING_TYPE, now);
        // An empty number with no name is shown as withheld, and the rejected type falls back to
        // the incoming icon.
        addCall("", null, CallLog.Calls.REJECTED_TYPE, now - 1000);
        HomeActivity home = TestHost.startHome();
        CallHistoryAllFragment calls = (CallHistoryAllFragment) home.mRightFragment;
        assertEquals("Bob", callName(calls, 0));
        assertEquals(home.getString(R.string.call_history_withheld), callName(calls, 1));
        assertEquals(calls.mTypeIncomingId, shadowOf(((ImageView) callRow(calls, 1)
                .findViewById(R.id.call_history_type)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void todaysEventsListTodaysInstancesByTime() {
        HomeActivity home = TestHost.startHome();
        CalendarFragment events = (CalendarFragment) home.mLeftFragment;
        View empty = events.getView().findViewById(R.id.todays_event_text_empty);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Midnight today in the default time zone.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long start = day.getTimeInMillis();
        long hour = 3_600_000;
        // Of the five events, the list keeps three: Holiday, Walk and Dentist. Yesterday ends
        // before midnight and Tomorrow starts 25 hours after it.
        addEvent(start + 10 * hour, start + 11 * hour, "Dentist", 0);
        // 17 * hour / 2 is 8.5 hours after midnight, which is shown as 08:30.
        addEvent(start + 17 * hour / 2, start + 9 * hour, "Walk", 0);
        addEvent(start, start + 24 * hour, "Holiday", 1);
        addEvent(start - 2 * hour, start - hour, "Yesterday", 0);
        addEvent(start + 25 * hour, start + 26 * hour, "Tomorrow", 0);
        home.mPager.setCurrentItem(0, false);
        settle();

        assertEquals(View.GONE, empty.getVisibility());
        ListView list = events.mEventListView;
        assertEquals(3, list.getCount());
        // The all-day entry comes first, with the all-day label in place of a time and two spaces
        // before the title.
        assertEquals(home.getString(R.string.todays_event_all_day) + "  Holiday", list.getItemAtPosition(0));
        assertEquals("08:30  Walk", list.getItemAtPosition(1));
        assertEquals("10:00  Dentist", list.getItemAtPosition(2));
    }

    /**
     * The row lands in the instances table of the calendar provider, which query filters by
     * overlap with the requested range.
     */
    static void addEvent(long begin, long end, String title, int allDay) {
        ContentValues event = new ContentValues();
        event.put(CalendarContract.Instances.BEGIN, begin);
        event.put(CalendarContract.Instances.END, end);
        event.put(CalendarContract.Instances.TITLE, title);
        event.put(CalendarContract.Instances.ALL_DAY, allDay);
        TestHost.context().getContentResolver().insert(CalendarContract.Instances.CONTENT_URI, event);
    }

    static void addMemo(MemoFragment memo, String text) {
        // Add opens the memo dialog, and the update button saves the typed text as a new memo at
        // the end of the list.
        memo.addButton.performClick();
        settle();
        memo.memoDialog.editText.setText(text);
        memo.memoDialog.updateButton.performClick();
        settle();
    }

    static void tapMemo(MemoFragment memo, int position) {
        // Tapping a row opens the dialog for that memo.
        memo.recyclerView.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    static List<String> memoTexts(MemoFragment memo) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = memo.recyclerView;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Reads the adapter's item list, which holds the memos in display order.
            texts.add(((MemoDataListAdapter) list.getAdapter()).memoItems.get(i).getMemoText());
        }
        return texts;
    }

    /** Drags the memo at position "from" one row down, as a finger does. */
    static void dragDown(MemoFragment memo, int from) {
        RecyclerView list = memo.recyclerView;
        View row = list.findViewHolderForAdapterPosition(from).itemView;
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        // All events share the down time t. The moves come 10, 20 and 30 ms later and the up at 50
        // ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The drag is started explicitly on the touched holder. The moves then carry it 1.5 row
        // heights below its centre, past the next row.
        memo.itemTouchHelper.startDrag(list.getChildViewHolder(row));
        for (int i = 1; i <= 3; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x, y + row.getHeight() * 1.5f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP,
                x, y + row.getHeight() * 1.5f, 0));
        settle();
    }

    static List<Integer> memoPositions() {
        List<Integer> positions = new ArrayList<>();
        // Reads memo_position straight from the database, ascending, to check the stored order.
        try (MemoOpenHelper helper = new MemoOpenHelper(TestHost.context());
             Cursor cursor = helper.getReadableDatabase()
                     .rawQuery("SELECT memo_position FROM memos ORDER BY memo_position", null)) {
            while (cursor.moveToNext()) {
                positions.add(cursor.getInt(0));
            }
        }
        return positions;
    }

    @Test
    public void memoPageAddsEditsDeletesReordersAndKeepsMemosAcrossRecreation() {
        // Left type 5 puts a memo page on the left.
        new PrefHomeSettings(TestHost.context()).setSideScreenLeftType(5);
        // Built through a controller so the same activity can be recreated later.
        ActivityController<HomeActivity> controller = TestHost.buildHome().setup();
        settle();
        MemoFragment memo = (MemoFragment) controller.get().mLeftFragment;
        addMemo(memo, "milk");
        addMemo(memo, "eggs");
        addMemo(memo, "tea");
        assertEquals(Arrays.asList("milk", "eggs", "tea"), memoTexts(memo));

        tapMemo(memo, 0);
        assertEquals("milk", memo.memoDialog.editText.getText().toString());
        memo.memoDialog.editText.setText("oat milk");
        memo.memoDialog.updateButton.performClick();
        settle();
        tapMemo(memo, 1);
        memo.memoDialog.deleteButton.performClick();
        settle();
        assertEquals(Arrays.asList("oat milk", "tea"), memoTexts(memo));

        // Dragging the first memo down swaps the two memos, and the next tap confirms that the
        // dialog follows the new order.
        dragDown(memo, 0);
        assertEquals(Arrays.asList("tea", "oat milk"), memoTexts(memo));
        tapMemo(memo, 0);
        assertEquals("tea", memo.memoDialog.editText.getText().toString());
        memo.memoDialog.dismiss();
        settle();
        // Recreation reloads the memos, and the order set by the drag survives it.
        controller.recreate();
        settle();
        HomeActivity home = controller.get();
        memo = (MemoFragment) home.mLeftFragment;
        assertEquals(Arrays.asList("tea", "oat milk"), memoTexts(memo));
        // Only the live page is told of memo changes.
        assertEquals(Arrays.asList(memo), MemoDataControl.getInstance().observers);
        // Only the pager's pages are left in the fragment manager after recreation.
        assertEquals(3, home.getSupportFragmentManager().getFragments().size());

        memo.deleteAllButton.performClick();
        // Delete-all asks for confirmation. Its yes button clears both the list and the stored
        // rows.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_menu_admin_finish_yes).performClick();
        settle();
        assertEquals(0, memo.recyclerView.getAdapter().getItemCount());
        assertEquals(0, memoPositions().size());
    }

    @Test
    public void memoPositionsStayContiguousAfterDeleteAndAdd() {
        // The memo page is on the right side this time.
        new PrefHomeSettings(TestHost.context()).setSideScreenRightType(5);
        MemoFragment memo = (MemoFragment) TestHost.startHome().mRightFragment;
        settle();
        for (String text : new String[] {"a", "b", "c", "d"}) {
            addMemo(memo, text);
        }
        // Deleting b at position 1 renumbers the rest as 0, 1, 2 without a gap. The new memo e
        // then takes 3.
        tapMemo(memo, 1);
        memo.memoDialog.deleteButton.performClick();
        settle();
        assertEquals(Arrays.asList(0, 1, 2), memoPositions());
        addMemo(memo, "e");
        assertEquals(Arrays.asList(0, 1, 2, 3), memoPositions());
        assertEquals(Arrays.asList("a", "c", "d", "e"), memoTexts(memo));
    }

    @Test
    public void pagerKeepsLeftHomeRightThroughInsertReplaceRemoveAndRebuild() {
        HomeActivity home = TestHost.startHome();
        MyPagerAdapter adapter = adapter(home);
        HomeBaseFragment left = home.mLeftFragment;
        HomeBaseFragment right = home.mRightFragment;

        // Removing the side screens leaves one page, with home at position 0.
        home.removeSideScreens();
        assertEquals(1, adapter.getCount());
        assertSame(home.mHomeFragment, page(home, 0));
        // resetHomePager rebuilds the pager from the adapter, and the removed side fragments end
        // up detached.
        home.resetHomePager();
        settle();
        assertFalse(left.isAdded());
        assertFalse(right.isAdded());

        // insertSideScreens reads the stored left type, 5, and builds a memo page.
        home.mHomeSettings.setSideScreenLeftType(5);
        home.insertSideScreens();
        assertTrue(home.mLeftFragment instanceof MemoFragment);
        assertEquals(3, adapter.getCount());
        assertSame(home.mLeftFragment, page(home, 0));
        assertSame(home.mHomeFragment, page(home, 1));
        assertSame(home.mRightFragment, page(home, 2));
        // Before the reset, the adapter reports home as POSITION_NONE, so the pager drops its old
        // position 0. After the reset it reports 1.
        assertEquals(MyPagerAdapter.POSITION_NONE, adapter.getItemPosition(home.mHomeFragment));
        home.resetHomePager();
        settle();
        assertEquals(1, adapter.getItemPosition(home.mHomeFragment));
        assertTrue(home.mLeftFragment.isAdded());

        HomeBaseFragment oldRight = home.mRightFragment;
        // Right type 4 replaces call history with the events page. The old fragment is removed and
        // the new view is attached to the pager.
        home.replaceSideScreen(HomeActivity.SideScreen.RIGHT_SCREEN, 4);
        settle();
        assertTrue(page(home, 2) instanceof CalendarFragment);
        assertFalse(oldRight.isAdded());
        assertSame(home.mPager, home.mRightFragment.getView().getParent());

        // needAllChange makes every page report POSITION_NONE, so the next notifyDataSetChanged
        // rebuilds all three. Afterwards positions read normally again, and only the three pages
        // remain in the fragment manager.
        adapter.needAllChange();
        assertEquals(MyPagerAdapter.POSITION_NONE, adapter.getItemPosition(home.mLeftFragment));
        adapter.notifyDataSetChanged();
        settle();
        assertEquals(0, adapter.getItemPosition(home.mLeftFragment));
        assertEquals(3, home.getSupportFragmentManager().getFragments().size());
    }
}
