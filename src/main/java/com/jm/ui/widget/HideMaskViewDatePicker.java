/*
 * A DatePicker that opens without its mask view by returning false from enableMaskView. Both
 * constructors just pass through to DatePicker.
 */
package com.jm.ui.widget;

import android.app.Activity;

import com.github.gzuliyujiang.wheelpicker.DatePicker;

public class HideMaskViewDatePicker extends DatePicker {

    public HideMaskViewDatePicker(Activity activity) {
        super(activity);
    }

    public HideMaskViewDatePicker(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    @Override
    protected boolean enableMaskView() {
        return false;
    }
}
