/*
 * Opens a single-column option picker over a list of strings, styled like the date and address
 * pickers, and reports the confirmed choice through the caller's OnOptionPickedListener.
 */
package com.jm.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.github.gzuliyujiang.wheelpicker.OptionPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener;

import java.util.List;

public class SinglePickerDialog {

    public static void picker_1(Activity activity, Boolean hideMask, String title, List<String> list, OnOptionPickedListener onOptionPickedListener) {
        OptionPicker picker ;
        // hideMask is unboxed, so it must not be null. True uses HideMaskViewOptionPicker, which
        // opens without the mask view.
        if (hideMask) {
            picker = new HideMaskViewOptionPicker(activity);
        } else {
            picker = new OptionPicker(activity);
        }
        picker.setTitle(title);
        picker.getTitleView().setTextColor(Color.parseColor("#333333"));
        picker.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        picker.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        picker.getTopLineView().setBackgroundColor(Color.parseColor("#F4F4F4"));
        picker.getOkView().setTextColor(Color.parseColor("#3F88E6"));
        picker.getCancelView().setTextColor(Color.parseColor("#3F88E6"));
        picker.setData(list);
        picker.setOnOptionPickedListener(onOptionPickedListener);
        // Scrolling to an item does nothing before confirmation, since this listener body is
        // empty, so only the picked listener reports a choice.
        picker.getWheelLayout().setOnOptionSelectedListener((index, item) ->{

        });
        picker.show();
    }

}
