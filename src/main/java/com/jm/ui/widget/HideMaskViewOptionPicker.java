/*
 * An OptionPicker that opens without its mask view. It also overrides only the int setTitle
 * overload to do nothing, so titles given by resource id are ignored.
 */
package com.jm.ui.widget;

import android.app.Activity;

import com.github.gzuliyujiang.wheelpicker.OptionPicker;

public class HideMaskViewOptionPicker extends OptionPicker {

    public HideMaskViewOptionPicker(Activity activity) {
        super(activity);
    }

    public HideMaskViewOptionPicker(Activity activity, int theme) {
        super(activity, theme);
    }

    @Override
    protected boolean enableMaskView() {
        return false;
    }

    @Override
    public void setTitle(int resId) {

    }
}
