/*
 * Button that shows a date or a time and opens the matching picker dialog when clicked. The
 * selected value lives in separate year, month, day, hour and minute fields: setDate fills them
 * from a Date, the picker listeners overwrite the date or time part, and getDate rebuilds a Date
 * from them. The type decides both which dialog a click opens and how the text is formatted. dp
 * and dt are non-null only while their dialog is showing, which keeps repeated clicks from
 * stacking dialogs.
 */
package com.zalribex.zs.components;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.zalribex.guia900.application.ZalriBexApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ZSButtonDateTime extends Button {
    
    private ZSButtonDateTimeType type;
    private int year;
    /**
     * Zero-based like Calendar.MONTH and the date picker, so 0 is January and the formatted text
     * adds one.
     */
    private int monthOfYear;
    private int dayOfMonth;
    private int hourOfDay;
    private int minute;
    private DatePickerDialog dp;
    private TimePickerDialog dt;
    
    public ZSButtonDateTime(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // Skipped in the layout editor preview, so the app-wide current activity the dialogs need
        // is not touched there.
        if (!isInEditMode()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With type null neither branch runs, so a click does nothing until setType is
                    // called.
                    if (dp == null && type == ZSButtonDateTimeType.ZSButtonDateTimeTypeDate) {
                        // Theme 0 selects the default dialog theme; the picker starts at the
                        // stored fields.
                        dp = new DatePickerDialog(ZalriBexApplication.getInstance().getCurrentActivity(), 0, new DateSetListener(), year, monthOfYear, dayOfMonth);
                        dp.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dp = null;
                            }
                        });
                        dp.show();
                    } else if (dt == null && type == ZSButtonDateTimeType.ZSButtonDateTimeTypeTime) {
                        // The final true shows a 24-hour clock, matching the HH:mm text.
                        dt = new TimePickerDialog(ZalriBexApplication.getInstance().getCurrentActivity(), new TimeSetListener(), hourOfDay, minute, true);
                        dt.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                dt = null;
                            }
                        });
                        dt.show();
                    }
                }
            });
            
            // type is still null here, so this first call takes the time branch and shows HH:mm of
            // the current moment; calling setDate after setType gives the date text.
            setDate(new Date());
        }
    }
    
    private void formatDate() {
        // E.g. day 5 with month index 2 prints as 05.03 followed by the four-digit year.
        SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
        setText(df.format(getDate()));
    }
    
    private void formatTime() {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        setText(df.format(getDate()));
    }
    
    public ZSButtonDateTimeType getType() { return type; }
    
    public void setType(ZSButtonDateTimeType type) { this.type = type; }
    
    public int getYear() { return year; }
    
    /**
     * These setters only store the value; the text changes at the next setDate call or picker
     * selection.
     */
    public void setYear(int year) { this.year = year; }

    public int getMonthOfYear() { return monthOfYear; }

    public void setMonthOfYear(int monthOfYear) { this.monthOfYear = monthOfYear; }

    public int getDayOfMonth() { return dayOfMonth; }

    public void setDayOfMonth(int dayOfMonth) { this.dayOfMonth = dayOfMonth; }

    public int getHourOfDay() { return hourOfDay; }

    public void setHourOfDay(int hourOfDay) { this.hourOfDay = hourOfDay; }

    public int getMinute() { return minute; }

    public void setMinute(int minute) { this.minute = minute; }

    public DatePickerDialog getDp() { return dp; }

    public void setDp(DatePickerDialog dp) { this.dp = dp; }

    public TimePickerDialog getDt() { return dt; }

    public void setDt(TimePickerDialog dt) { this.dt = dt; }

    public void setDate(Date date) {
        Calendar c = new GregorianCalendar();
        c.setTime(date);
        
        year        = c.get(Calendar.YEAR);
        monthOfYear = c.get(Calendar.MONTH);
        dayOfMonth  = c.get(Calendar.DAY_OF_MONTH);
        hourOfDay   = c.get(Calendar.HOUR_OF_DAY);
        minute      = c.get(Calendar.MINUTE);
        
        if (type == ZSButtonDateTimeType.ZSButtonDateTimeTypeDate)
            formatDate();
        else
            formatTime();
    }
    
    public Date getDate() {
        Calendar c = new GregorianCalendar();
        // The calendar starts at the current moment, so every field not set here keeps its current
        // value; seconds are zeroed.
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        return c.getTime();
    }
    
    class DateSetListener implements DatePickerDialog.OnDateSetListener {
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Only the date fields change; the hour and minute stay as they were.
            ZSButtonDateTime.this.year        = year;
            ZSButtonDateTime.this.monthOfYear = monthOfYear;
            ZSButtonDateTime.this.dayOfMonth  = dayOfMonth;
            formatDate();
        }
    }
    
    class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            ZSButtonDateTime.this.hourOfDay = hourOfDay;
            ZSButtonDateTime.this.minute    = minute;
            formatTime();
        }

    }

    public enum ZSButtonDateTimeType {
        ZSButtonDateTimeTypeDate,
        ZSButtonDateTimeTypeTime
    }
}
