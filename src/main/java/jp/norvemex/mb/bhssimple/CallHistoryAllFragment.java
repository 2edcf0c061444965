/*
 * Shows the device call log as rows of type icon, display name and time, read only while call-log
 * permission is held. loadCallLog copies each cursor row into a ContentValues and hands the list
 * to CallLogAdapter. Its getView uses getTypeIconId and getDisplayName together with the resource,
 * layout, icon and color ids of the CallHistoryFragment base. onCreateView builds the base view
 * first because loadCallLog writes into mCallLogListView, and notifyPageSelected reloads the list.
 */
package jp.norvemex.mb.bhssimple;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 全通話履歴表示フラグメント
 * All calls of the call log, newest first.
 */
public class CallHistoryAllFragment extends CallHistoryFragment {

    /** Columns read from the call log */
    public static final String[] CALL_LOG_PROJECTION = {
        CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.CACHED_NAME,
        CallLog.Calls.TYPE, CallLog.Calls.DATE };

    public static CallHistoryAllFragment newInstance(int page) {
        CallHistoryAllFragment fragment = new CallHistoryAllFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        loadCallLog();
        return view;
    }

    @Override
    public int getTitle() {
        return R.string.call_history_title_all;
    }

    /**
     * ページ選択時に履歴を読み直す
     */
    @Override
    public void notifyPageSelected() {
        // Skips the reload until onCreateView has set the list view.
        if (mCallLogListView != null) {
            loadCallLog();
        }
    }

    /**
     * 通話履歴を読み込んでリストに設定する。権限がなければ空のリストになる
     */
    public void loadCallLog() {
        List<ContentValues> calls = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALL_LOG)
                == PackageManager.PERMISSION_GRANTED) {
            // CallLog.Calls.DEFAULT_SORT_ORDER sorts by date descending, giving the newest call
            // first.
            Cursor cursor = mContext.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    CALL_LOG_PROJECTION, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    ContentValues call = new ContentValues();
                    // Copies every projected column keyed by its column name, so the adapter reads
                    // values with the CallLog.Calls constants and the cursor can be closed right
                    // after.
                    DatabaseUtils.cursorRowToContentValues(cursor, call);
                    calls.add(call);
                }
                cursor.close();
            }
        }
        // An adapter is always set, empty when permission is missing or the query returns null, so
        // old rows are dropped.
        mCallLogListView.setAdapter(new CallLogAdapter(calls));
    }

    /**
     * 表示名：キャッシュ名、なければ番号。先頭が非通知文字の番号（または番号なし）は非通知
     */
    public String getDisplayName(String cachedName, String number) {
        // Example: an empty cached name with an empty number, or with a number beginning with the
        // withheld top character, gives the withheld string. A plain number with no cached name is
        // shown as it is.
        if (!TextUtils.isEmpty(cachedName)) {
            return cachedName;
        }
        if (TextUtils.isEmpty(number) || number.startsWith(Const.COMMON_DEF_WITHHELD_NUMBER_TOPCHAR)) {
            return mResources.getString(R.string.call_history_withheld);
        }
        return number;
    }

    /**
     * 種別アイコン：発信、不在着信、それ以外は着信
     */
    public int getTypeIconId(int type) {
        // Only outgoing and missed calls have their own icons; every other type, rejected or
        // voicemail included, shows the incoming icon.
        switch (type) {
            case CallLog.Calls.OUTGOING_TYPE:
                return mTypeOutgoingId;
            case CallLog.Calls.MISSED_TYPE:
                return mTypeMissedId;
            default:
                return mTypeIncomingId;
        }
    }

    /**
     * 履歴1行分のアダプター（行は mLayoutPrimary）
     */
    public class CallLogAdapter extends ArrayAdapter<ContentValues> {

        public CallLogAdapter(List<ContentValues> calls) {
            super(mContext, mLayoutPrimary, calls);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            // A recycled row is reused as it is. Icon, text and color are all set below, so
            // nothing from the call it showed before remains.
            if (row == null) {
                row = LayoutInflater.from(getContext()).inflate(mLayoutPrimary, parent, false);
            }
            ContentValues call = getItem(position);
            // Missed calls color both name and time with the missed color, and all other calls use
            // the normal list color.
            int callType = call.getAsInteger(CallLog.Calls.TYPE);
            int color = ContextCompat.getColor(mContext,
                    callType == CallLog.Calls.MISSED_TYPE ? mListTextMissedColor : mListTextColor);

            ((ImageView) row.findViewById(R.id.call_history_type)).setImageResource(getTypeIconId(callType));
            TextView name = (TextView) row.findViewById(R.id.call_history_name);
            name.setText(getDisplayName(call.getAsString(CallLog.Calls.CACHED_NAME),
                    call.getAsString(CallLog.Calls.NUMBER)));
            name.setTextColor(color);
            TextView time = (TextView) row.findViewById(R.id.call_history_time);
            // The time pattern comes from resources, and a new formatter is made for each row.
            time.setText(new SimpleDateFormat(mResources.getString(R.string.call_history_time_format))
                    .format(new Date(call.getAsLong(CallLog.Calls.DATE))));
            time.setTextColor(color);
            return row;
        }
    }
}
