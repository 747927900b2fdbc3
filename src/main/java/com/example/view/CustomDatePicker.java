/*
 * Lets the user pick a date, and optionally a time, through the platform date and time dialogs,
 * and reports the choice to a ResultHandler as "yyyy-MM-dd HH:mm". The constructor parses the two
 * range bounds once. show() builds the date dialog with those bounds as its min and max days. When
 * showTime is set, the date listener then opens a 24-hour time dialog, clamps the picked time to
 * the bounds and only then calls back. The bounds and showTime are fields read when the listeners
 * fire, so showSpecificTime only has to come before the user's pick.
 */
package com.example.view;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期选择器：show时弹出日期选择框，选定后以"yyyy-MM-dd HH:mm"回调
 */
public class CustomDatePicker {

    /**
     * 选定时间的回调，time格式为"yyyy-MM-dd HH:mm"
     */
    public interface ResultHandler {
        void handle(String time);
    }

    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_DATE = "yyyy-MM-dd";

    private Context context;
    private String title;
    private ResultHandler handler;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private boolean showTime = true; // 是否还要选时和分

    /**
     * 只保存参数，不显示任何东西
     *
     * @param startDate 可选的最早时间 "yyyy-MM-dd HH:mm"
     * @param endDate   可选的最晚时间 "yyyy-MM-dd HH:mm"
     */
    public CustomDatePicker(Context context, String title, ResultHandler resultHandler, String startDate, String endDate) {
        this.context = context;
        this.title = title;
        this.handler = resultHandler;
        // A null or unparseable bound becomes null, and every later check treats that as no limit
        // on that side.
        startCalendar = parse(startDate, FORMAT_TIME);
        endCalendar = parse(endDate, FORMAT_TIME);
    }

    /**
     * 是否显示时和分；不显示时回调的时间为 00:00
     */
    public void showSpecificTime(boolean show) {
        showTime = show;
    }

    /**
     * 系统日期选择框的滚轮本身可循环，这里无需另外设置
     */
    public void setIsLoop(boolean isLoop) {
    }

    public void setDayIsLoop(boolean isLoop) {
    }

    public void setMonIsLoop(boolean isLoop) {
    }

    /**
     * 弹出日期选择框
     *
     * @param date 初始选中日期 "yyyy-MM-dd"（也可带时间），超出范围时取范围边界
     */
    public void show(String date) {
        // The pattern follows the text: anything containing a space is read with hours and
        // minutes, otherwise as a bare date at 00:00. A null or unparseable value falls back to
        // now.
        Calendar selected = parse(date, date != null && date.contains(" ") ? FORMAT_TIME : FORMAT_DATE);
        if (selected == null) {
            selected = Calendar.getInstance();
        }
        if (startCalendar != null && selected.before(startCalendar)) {
            // Cloned so that later changes to the selection can't move the stored bound.
            selected = (Calendar) startCalendar.clone();
        }
        if (endCalendar != null && selected.after(endCalendar)) {
            selected = (Calendar) endCalendar.clone();
        }
        // Kept as a final copy so the inner listener can preset the time dialog with the clamped
        // hour and minute.
        final Calendar initial = selected;
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                final Calendar result = Calendar.getInstance();
                // clear() drops the seconds and milliseconds that getInstance() carried, so the
                // result compares to the bounds in whole minutes. DatePicker's month is
                // zero-based, the same as Calendar's.
                result.clear();
                result.set(year, month, dayOfMonth, 0, 0);
                if (showTime) {
                    new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            result.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            result.set(Calendar.MINUTE, minute);
                            // The date dialog only limits whole days, so the time is clamped here.
                            // With a start of 09:30 on the first allowed day, picking 08:00 on
                            // that day yields 09:30.
                            if (startCalendar != null && result.before(startCalendar)) {
                                result.setTimeInMillis(startCalendar.getTimeInMillis());
                            }
                            if (endCalendar != null && result.after(endCalendar)) {
                                result.setTimeInMillis(endCalendar.getTimeInMillis());
                            }
                            handler.handle(format(result));
                        }
                    }, initial.get(Calendar.HOUR_OF_DAY), initial.get(Calendar.MINUTE), true).show();
                } else {
                    handler.handle(format(result));
                }
            }
        }, selected.get(Calendar.YEAR), selected.get(Calendar.MONTH), selected.get(Calendar.DAY_OF_MONTH));
        if (startCalendar != null) {
            dialog.getDatePicker().setMinDate(startOfDay(startCalendar));
        }
        if (endCalendar != null) {
            dialog.getDatePicker().setMaxDate(endOfDay(endCalendar));
        }
        dialog.setTitle(title);
        dialog.show();
    }

    // 当天0点，使范围起点当天也可选
    private static long startOfDay(Calendar calendar) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    // 当天最后一刻，使范围终点当天也可选
    private static long endOfDay(Calendar calendar) {
        // 24 × 60 × 60 × 1000 = 86,400,000 ms after midnight, minus 1, is 23:59:59.999 of the same
        // day.
        return startOfDay(calendar) + 24L * 60 * 60 * 1000 - 1;
    }

    private static Calendar parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            // The text is trimmed first. A ParseException yields null, so bad input is handled
            // like absent input.
            Date date = new SimpleDateFormat(pattern, Locale.CHINA).parse(text.trim());
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            return calendar;
        } catch (ParseException e) {
            return null;
        }
    }

    private static String format(Calendar calendar) {
        // Always FORMAT_TIME, so the time part is 00:00 when the time dialog is skipped.
        return new SimpleDateFormat(FORMAT_TIME, Locale.CHINA).format(calendar.getTime());
    }
}
