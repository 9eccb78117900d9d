// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview.view.TimePickerView, not served by Maven
// Central): the date picker, shown as the platform's DatePickerDialog (in its spinner mode the month and
// day spinners are hidden when the type leaves them out). On OK the listener gets the picked year, month
// and day with the time of day of the opening date.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private final Context context;
    private final OnTimeSelectListener timeSelectListener;
    private final boolean[] type;
    private final Calendar date;

    public TimePickerView(Context context, OnTimeSelectListener timeSelectListener, boolean[] type, Calendar date) {
        this.context = context;
        this.timeSelectListener = timeSelectListener;
        this.type = type;
        this.date = date;
    }

    public void show() {
        final Calendar selected = Calendar.getInstance();
        if (date != null) {
            selected.setTimeInMillis(date.getTimeInMillis());
        }
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                selected.set(year, month, dayOfMonth);
                if (timeSelectListener != null) {
                    timeSelectListener.onTimeSelect(selected.getTime(), null);
                }
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        if (!type[1]) {
            hideField(dialog.getDatePicker(), "month");
        }
        if (!type[2]) {
            hideField(dialog.getDatePicker(), "day");
        }
        dialog.show();
    }

    private static void hideField(DatePicker picker, String idName) {
        int id = Resources.getSystem().getIdentifier(idName, "id", "android");
        View field = id == 0 ? null : picker.findViewById(id);
        if (field != null) {
            field.setVisibility(View.GONE);
        }
    }
}
