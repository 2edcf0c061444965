package jp.norvemex.mb.bhssimple.Calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CalendarView;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import jp.norvemex.mb.bhssimple.R;

/**
 * 月カレンダーダイアログ
 * Shows the month of the given day, with that day selected, and a close button.
 */
public class SimpleCalendarDialogFragment extends DialogFragment {

    /**
     * @param year  year
     * @param month month, 1-12
     * @param day   day of the month
     */
    public static SimpleCalendarDialogFragment newInstance(int year, int month, int day) {
        SimpleCalendarDialogFragment fragment = new SimpleCalendarDialogFragment();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_simple_calendar, container, false);
        Bundle args = getArguments();
        Calendar date = Calendar.getInstance();
        date.clear();
        // Calendar.MONTH is 0-based, the argument 1-based.
        date.set(args.getInt("year"), args.getInt("month") - 1, args.getInt("day"));
        ((CalendarView) view.findViewById(R.id.simple_calendar_view))
                .setDate(date.getTimeInMillis(), false, true);
        view.findViewById(R.id.simple_calendar_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
