/*
 * Opens year-month-day date pickers that share one style: a bold 16sp dark title, a light top
 * line, and blue confirm and cancel text. The three methods differ only in the selectable range
 * and the starting date, and each can use HideMaskViewDatePicker to show without the mask view.
 * The picked date reaches the caller only through the OnDatePickedListener.
 */
package com.jm.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.github.gzuliyujiang.wheelpicker.DatePicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnDatePickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelpicker.widget.DateWheelLayout;

public class DatePickerDialog {

    /**
     * hideMask is unboxed, so it must not be null. The range is fixed from 2021-01-01 to
     * 2030-12-31, and the wheels start on today's date.
     */
    public static void picker(Activity activity,Boolean hideMask,String title, OnDatePickedListener onDatePickedListener) {
        DatePicker picker ;
        // Choosing the subclass is the only effect of hideMask, and all later setup is the same.
        if (hideMask) {
            picker = new HideMaskViewDatePicker(activity);
        } else {
            picker = new DatePicker(activity);
        }
        DateWheelLayout wheelLayout = picker.getWheelLayout();
        // 0: year / month / day
        wheelLayout.setDateMode(0);
        wheelLayout.setDateLabel("年", "月", "日");
        // The third argument to setRange is the date shown first, which here is today.
        wheelLayout.setRange(DateEntity.target(2021, 1, 1), DateEntity.target(2030, 12, 31), DateEntity.today());
        picker.setTitle(title);
        picker.getTitleView().setTextColor(Color.parseColor("#333333"));
        picker.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        picker.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        picker.getTopLineView().setBackgroundColor(Color.parseColor("#F4F4F4"));
        picker.getOkView().setTextColor(Color.parseColor("#3F88E6"));
        picker.getCancelView().setTextColor(Color.parseColor("#3F88E6"));
        picker.setOnDatePickedListener(onDatePickedListener);
        picker.getWheelLayout().setResetWhenLinkage(false);
        picker.show();
    }
    /**
     * Uses the same 2021 to 2030 range as picker, but the wheels start on the caller's entity
     * instead of today.
     */
    public static void picker_1(Activity activity,Boolean hideMask,String title,DateEntity entity, OnDatePickedListener onDatePickedListener) {
        DatePicker picker ;
        if (hideMask) {
            picker = new HideMaskViewDatePicker(activity);
        } else {
            picker = new DatePicker(activity);
        }
        DateWheelLayout wheelLayout = picker.getWheelLayout();
        wheelLayout.setDateMode(0);
        wheelLayout.setDateLabel("年", "月", "日");
        wheelLayout.setRange(DateEntity.target(2021, 1, 1), DateEntity.target(2030, 12, 31), entity);
        picker.setTitle(title);
        picker.getTitleView().setTextColor(Color.parseColor("#333333"));
        picker.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        picker.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        picker.getTopLineView().setBackgroundColor(Color.parseColor("#F4F4F4"));
        picker.getOkView().setTextColor(Color.parseColor("#3F88E6"));
        picker.getCancelView().setTextColor(Color.parseColor("#3F88E6"));
        picker.setOnDatePickedListener(onDatePickedListener);
        picker.getWheelLayout().setResetWhenLinkage(false);
        picker.show();
    }
    /**
     * The range runs from 2022-01-15 up to today, so future dates cannot be picked, and the wheels
     * start on entity. The upper bound is read each time the method runs, so it moves forward day
     * by day.
     */
    public static void picker_2(Activity activity,Boolean hideMask,String title,DateEntity entity, OnDatePickedListener onDatePickedListener) {
        DatePicker picker ;
        if (hideMask) {
            picker = new HideMaskViewDatePicker(activity);
        } else {
            picker = new DatePicker(activity);
        }
        DateWheelLayout wheelLayout = picker.getWheelLayout();
        wheelLayout.setDateMode(0);
        wheelLayout.setDateLabel("年", "月", "日");
        wheelLayout.setRange(DateEntity.target(2022, 1, 15), DateEntity.today(), entity);
        picker.setTitle(title);
        picker.getTitleView().setTextColor(Color.parseColor("#333333"));
        picker.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        picker.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        picker.getTopLineView().setBackgroundColor(Color.parseColor("#F4F4F4"));
        picker.getOkView().setTextColor(Color.parseColor("#3F88E6"));
        picker.getCancelView().setTextColor(Color.parseColor("#3F88E6"));
        picker.setOnDatePickedListener(onDatePickedListener);
        picker.getWheelLayout().setResetWhenLinkage(false);
        picker.show();
    }
}
