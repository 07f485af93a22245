// Stand-in for AndroidPicker's DateWheelLayout (com.github.gzuliyujiang.wheelpicker.widget): year, month
// and day wheels limited to a range, each followed by its label.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.entity.DateEntity;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DateWheelLayout extends LinearLayout {
    private final WheelView yearWheel;
    private final WheelView monthWheel;
    private final WheelView dayWheel;
    private final TextView[] labels = new TextView[3];
    private DateEntity start;
    private DateEntity end;
    private boolean resetWhenLinkage = true;

    public DateWheelLayout(Context context) {
        this(context, null);
    }

    public DateWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        yearWheel = column(context, 0);
        monthWheel = column(context, 1);
        dayWheel = column(context, 2);
        yearWheel.setOnSelectedListener(p -> fill(getSelectedYear(), resetWhenLinkage ? 1 : getSelectedMonth(), resetWhenLinkage ? 1 : getSelectedDay()));
        monthWheel.setOnSelectedListener(p -> fill(getSelectedYear(), getSelectedMonth(), resetWhenLinkage ? 1 : getSelectedDay()));
        DateEntity today = DateEntity.today();
        setRange(DateEntity.target(today.getYear() - 10, 1, 1), DateEntity.target(today.getYear() + 10, 12, 31), today);
    }

    private WheelView column(Context context, int index) {
        WheelView wheel = new WheelView(context);
        addView(wheel, new LayoutParams(0, (int) (200 * getResources().getDisplayMetrics().density), 1));
        labels[index] = new TextView(context);
        addView(labels[index]);
        return wheel;
    }

    /** The stand-in always shows year, month and day (mode 0, the only mode the app asks for). */
    public void setDateMode(int dateMode) {
    }

    public void setDateLabel(String year, String month, String day) {
        labels[0].setText(year);
        labels[1].setText(month);
        labels[2].setText(day);
    }

    /** Offers the days from start to end and selects selected (moved into the range if outside). */
    public void setRange(DateEntity start, DateEntity end, DateEntity selected) {
        this.start = start;
        this.end = end;
        if (selected == null) selected = start;
        fill(selected.getYear(), selected.getMonth(), selected.getDay());
    }

    /** Whether changing the year or month moves the wheels below to their first entry (else they keep their value). */
    public void setResetWhenLinkage(boolean resetWhenLinkage) {
        this.resetWhenLinkage = resetWhenLinkage;
    }

    public int getSelectedYear() {
        return (Integer) yearWheel.getCurrentItem();
    }

    public int getSelectedMonth() {
        return (Integer) monthWheel.getCurrentItem();
    }

    public int getSelectedDay() {
        return (Integer) dayWheel.getCurrentItem();
    }

    private void fill(int year, int month, int day) {
        select(yearWheel, start.getYear(), end.getYear(), year);
        year = getSelectedYear();
        select(monthWheel, year == start.getYear() ? start.getMonth() : 1, year == end.getYear() ? end.getMonth() : 12, month);
        month = getSelectedMonth();
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int first = year == start.getYear() && month == start.getMonth() ? start.getDay() : 1;
        int last = year == end.getYear() && month == end.getMonth() ? end.getDay() : calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        select(dayWheel, first, last, day);
    }

    private static void select(WheelView wheel, int from, int to, int value) {
        List<Integer> values = new ArrayList<>();
        for (int i = from; i <= to; i++) values.add(i);
        wheel.setData(values);
        wheel.setDefaultPosition(value - from);
    }
}
