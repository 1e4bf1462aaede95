/*
 * Shows platform date and time pickers over the given activity and passes the chosen moment to a
 * listener as epoch milliseconds plus year, month and day strings. All three show methods route to
 * pickDate or pickTime, and the date-and-time variant opens the time picker from the date picker's
 * callback. report sends the calendar's value once the last dialog is confirmed. The one calendar
 * is kept between calls, so each dialog opens at the last chosen value, or at construction time at
 * first.
 */
package com.sellario.lib_base;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * 日期、时间选择对话框；选择结果以时间戳和年、月、日回调
 */
public class DateTimePickDialogUtil {

    public interface DateTimeChangeListener {
        void onDateTimeChanged(int type, long timeMillis, String year, String month, String day);
    }

    private final Activity activity;
    private final Calendar calendar = Calendar.getInstance();

    /**
     * @param initDateTime 初始时间（未用：对话框从当前时间开始）
     */
    public DateTimePickDialogUtil(Activity activity, String initDateTime) {
        this.activity = activity;
    }

    public void showDatePickDialog(final int type, Object initValue, Object format, final DateTimeChangeListener listener) {
        pickDate(type, listener, false);
    }

    public void showTimePickDialog(final int type, Object initValue, Object format, final DateTimeChangeListener listener) {
        pickTime(type, listener);
    }

    public void showDateTimePickDialog(final int type, Object initValue, Object format, final DateTimeChangeListener listener) {
        pickDate(type, listener, true);
    }

    private void pickDate(final int type, final DateTimeChangeListener listener, final boolean thenTime) {
        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // Only year, month and day are set here, so hour and minute keep the calendar's
                // earlier value, and a date-only pick reports that time too.
                calendar.set(year, month, day);
                if (thenTime) {
                    pickTime(type, listener);
                } else {
                    report(type, listener);
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void pickTime(final int type, final DateTimeChangeListener listener) {
        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // Seconds and milliseconds are not touched, so the reported millis keep those
                // fields from when the calendar was created.
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                report(type, listener);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
    }

    private void report(int type, DateTimeChangeListener listener) {
        // Calendar months count from 0, so + 1 turns a pick of March (2) into "3". The strings
        // carry no leading zero.
        listener.onDateTimeChanged(type, calendar.getTimeInMillis(), String.valueOf(calendar.get(Calendar.YEAR)),
                String.valueOf(calendar.get(Calendar.MONTH) + 1), String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
    }
}
