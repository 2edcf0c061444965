/*
 * Lists today's calendar event instances as one-line text rows in a ListView styled by the home
 * theme. onCreateView picks the theme, builds a themed inflater, inflates the list and loads the
 * events at once. notifyPageSelected reloads them when the pager selects this page. loadEvents
 * uses mEventListView and mThemedInflater, which are set only in onCreateView, so it must not run
 * before that.
 */
package jp.norvemex.mb.bhssimple;

import android.Manifest;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 今日の予定表示フラグメント
 * Lists today's calendar events (time and title), from today's start to its end.
 */
public class CalendarFragment extends HomeBaseFragment {

    /** Columns read from the calendar instances */
    public static final String[] INSTANCE_PROJECTION = {
        CalendarContract.Instances.BEGIN, CalendarContract.Instances.TITLE,
        CalendarContract.Instances.ALL_DAY };

    /** 予定リストビュー */
    public ListView mEventListView;

    /** 行の表示に使うテーマ付きインフレーター */
    public LayoutInflater mThemedInflater;

    /**
     * The page index is kept in the fragment arguments, which the framework restores when it
     * recreates the fragment.
     */
    public static CalendarFragment newInstance(int page) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        int style;
        int theme = new PrefHomeSettings(getActivity().getApplicationContext()).getHomeTheme();
        // Each known theme type maps to one style; an unknown value is logged and falls through to
        // the Type 1 black style.
        switch (theme) {
            case Const.COMMON_DEF_HOME_THEME_TYPE_2:
                style = R.style.HomeTheme_Gray;
                break;
            case Const.COMMON_DEF_HOME_THEME_TYPE_3:
                style = R.style.HomeTheme_White;
                break;
            default:
                Log.e("BHSSimple", "Unknown Theme: " + theme);
                // 不明なテーマはType 1として扱う
            case Const.COMMON_DEF_HOME_THEME_TYPE_1:
                style = R.style.HomeTheme_Black;
                break;
        }
        // The inflater is cloned over a themed context, so the layout and, through loadEvents,
        // each row get the chosen style without changing the activity's own theme.
        mThemedInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), style));
        View view = mThemedInflater.inflate(R.layout.fragment_calendar, container, false);
        mEventListView = (ListView) view.findViewById(R.id.todays_event_list);
        mEventListView.setEmptyView(view.findViewById(R.id.todays_event_text_empty));
        loadEvents();
        return view;
    }

    /**
     * ページ選択時に予定を読み直す
     */
    @Override
    public void notifyPageSelected() {
        // Before onCreateView the list is null and after detach there is no activity, so both
        // cases skip the reload.
        if (mEventListView != null && getActivity() != null) {
            loadEvents();
        }
    }

    /**
     * 今日の0時から翌日0時までの予定を開始順に読み込む。権限がなければ空のリストになる
     */
    public void loadEvents() {
        List<String> events = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CALENDAR)
                == PackageManager.PERMISSION_GRANTED) {
            // Zeroing the time fields of now gives local midnight. Adding one DATE then gives the
            // next midnight in wall-clock terms, so a day with a daylight-saving shift still spans
            // exactly that calendar day.
            Calendar day = Calendar.getInstance();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            long start = day.getTimeInMillis();
            day.add(Calendar.DATE, 1);
            Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            // The Instances URI takes the begin and end millis as path segments, so recurring
            // events come back expanded into their occurrences within that range.
            ContentUris.appendId(builder, start);
            ContentUris.appendId(builder, day.getTimeInMillis());

            Cursor cursor = getActivity().getContentResolver().query(builder.build(),
                    INSTANCE_PROJECTION, null, null, CalendarContract.Instances.BEGIN + " ASC");
            if (cursor != null) {
                SimpleDateFormat format =
                        new SimpleDateFormat(getString(R.string.todays_event_time_format));
                // Column indexes follow INSTANCE_PROJECTION: 0 BEGIN, 1 TITLE, 2 ALL_DAY. An
                // all-day row shows the all-day label in place of a time, and each row reads label
                // or time, two spaces, then the title.
                while (cursor.moveToNext()) {
                    String time = (cursor.getInt(2) != 0)
                            ? getString(R.string.todays_event_all_day)
                            : format.format(new Date(cursor.getLong(0)));
                    events.add(time + "  " + cursor.getString(1));
                }
                cursor.close();
            }
        }
        // Runs even when permission is missing or the query returns null, so the list gets an
        // empty adapter and the empty view appears.
        mEventListView.setAdapter(new ArrayAdapter<String>(mThemedInflater.getContext(),
                R.layout.todays_event_row, events));
    }
}
