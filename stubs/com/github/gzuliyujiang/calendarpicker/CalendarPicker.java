// Stand-in for AndroidPicker's CalendarPicker (com.github.gzuliyujiang.calendarpicker): a bottom dialog
// with a month grid. The first tap picks the start day, the next one the end day; ok hands the range
// (a single day when no end was tapped) to the OnRangeDatePickListener. Days outside the range are grey.
package com.github.gzuliyujiang.calendarpicker;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gzuliyujiang.dialog.ModalDialog;

import java.util.Calendar;
import java.util.Date;

public class CalendarPicker extends ModalDialog {
    private LinearLayout body;
    private Date minDate;
    private Date maxDate;
    private Date startDate;
    private Date endDate;
    private String startNote = "";
    private String endNote = "";
    private Calendar month;
    private OnRangeDatePickListener onRangeDatePickListener;

    public CalendarPicker(Activity activity) {
        super(activity);
    }

    @Override
    protected View createBodyView() {
        body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        return body;
    }

    public void setRangeDate(Date minDate, Date maxDate) {
        this.minDate = day(minDate);
        this.maxDate = day(maxDate);
    }

    public void setSelectedDate(Date startDate, Date endDate) {
        this.startDate = day(startDate);
        this.endDate = day(endDate);
    }

    /** The notes shown under the start and the end day. */
    public void setIntervalNotes(String startNote, String endNote) {
        this.startNote = startNote;
        this.endNote = endNote;
    }

    public void setOnRangeDatePickListener(OnRangeDatePickListener listener) {
        onRangeDatePickListener = listener;
    }

    @Override
    public void show() {
        month = Calendar.getInstance();
        month.setTime(startDate != null ? startDate : maxDate != null ? maxDate : new Date());
        month.set(Calendar.DAY_OF_MONTH, 1);
        render();
        super.show();
    }

    @Override
    protected void onOk() {
        if (onRangeDatePickListener != null && startDate != null) {
            onRangeDatePickListener.onRangeDatePicked(startDate, endDate != null ? endDate : startDate);
        }
    }

    private static Date day(Date date) {
        if (date == null) return null;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private void render() {
        body.removeAllViews();
        LinearLayout nav = row();
        cell(nav, "<", v -> turn(-1));
        cell(nav, month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月", null);
        cell(nav, ">", v -> turn(1));
        LinearLayout week = row();
        for (String name : "日一二三四五六".split("")) cell(week, name, null);
        Calendar day = (Calendar) month.clone();
        day.add(Calendar.DAY_OF_MONTH, 1 - day.get(Calendar.DAY_OF_WEEK));
        while (day.get(Calendar.MONTH) == month.get(Calendar.MONTH) || day.before(month)) {
            LinearLayout line = row();
            for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
                final Date date = day.getTime();
                if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
                    cell(line, "", null);
                } else if ((minDate != null && date.before(minDate)) || (maxDate != null && date.after(maxDate))) {
                    cell(line, String.valueOf(day.get(Calendar.DAY_OF_MONTH)), null).setTextColor(0xFFCCCCCC);
                } else {
                    String note = date.equals(startDate) ? "\n" + startNote : date.equals(endDate) ? "\n" + endNote : "";
                    TextView cell = cell(line, day.get(Calendar.DAY_OF_MONTH) + note, v -> pick(date));
                    if (startDate != null && !date.before(startDate) && !date.after(endDate != null ? endDate : startDate)) {
                        cell.setBackgroundColor(0xFF3F88E6);
                        cell.setTextColor(0xFFFFFFFF);
                    }
                }
            }
        }
    }

    private LinearLayout row() {
        LinearLayout row = new LinearLayout(activity);
        body.addView(row);
        return row;
    }

    private TextView cell(LinearLayout row, String text, View.OnClickListener click) {
        TextView cell = new TextView(activity);
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setMinHeight((int) (40 * activity.getResources().getDisplayMetrics().density));
        cell.setTextColor(0xFF333333);
        if (click != null) cell.setOnClickListener(click);
        row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    /**
     * Months turn one at a time in this stub, through the "<" and ">" cells that call this method,
     * while the library's picker scrolls through a list of months.
     */
    private void turn(int months) {
        month.add(Calendar.MONTH, months);
        render();
    }

    private void pick(Date date) {
        if (startDate == null || endDate != null || date.before(startDate)) {
            startDate = date;
            endDate = null;
        } else {
            endDate = date;
        }
        render();
    }
}
