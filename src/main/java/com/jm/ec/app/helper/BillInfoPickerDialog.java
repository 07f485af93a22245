/*
 * Shows single-column wheel pickers styled the same way for two kinds of list. Each method builds
 * an OptionPicker, or HideMaskViewOptionPicker when isHideMaskView is true, loads the caller's
 * list and sets the title and the colors of the title, ok, cancel and top line. It then attaches
 * the caller's OnOptionPickedListener and shows the picker. Nothing is returned, so the listener
 * is the only way the choice reaches the caller. picker_1 returns early on an empty list, and
 * picker_2 also sets the wheel text size.
 */
package com.jm.ec.app.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.github.gzuliyujiang.wheelpicker.OptionPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnOptionPickedListener;
import com.jm.ec.ui.car.BillInfoEntity;
import com.jm.ec.ui.car.confirm.multiple.MultipleConfirmOrderEntity;
import com.jm.ui.widget.HideMaskViewOptionPicker;

import java.util.List;

public class BillInfoPickerDialog {


    /**
     * Builds, styles and shows the picker in one call, so the picker is created fresh each time
     * and not kept anywhere.
     */
    public static void picker_1(Activity activity, Boolean isHideMaskView, String title, List<BillInfoEntity> items, OnOptionPickedListener onOptionPickedListener) {
        // With no items yet (the list's request has not answered), ok would hand on no item.
        if (items.isEmpty()) {
            return;
        }
        OptionPicker optionPicker;
        // isHideMaskView is a boxed Boolean, so a null value throws NullPointerException when it
        // is unboxed here. Which class is chosen is the only thing it changes, since the styling
        // below goes through the shared OptionPicker views.
        if (isHideMaskView) {
            optionPicker = new HideMaskViewOptionPicker(activity);
        } else {
            optionPicker = new OptionPicker(activity);
        }

        optionPicker.setData(items);
        optionPicker.setTitle(title);

        // The size is given in sp, so the title follows the user's font scale setting.
        optionPicker.getTitleView().setTextColor(Color.parseColor("#333333"));
        optionPicker.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        optionPicker.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        optionPicker.getOkView().setTextColor(Color.parseColor("#3F88E6"));

        optionPicker.getTopLineView().setBackgroundColor(Color.parseColor("#F4F4F4"));

        optionPicker.getCancelView().setTextColor(Color.parseColor("#3F88E6"));

        // The caller's listener is attached before show(), so it is in place before the user can
        // pick.
        optionPicker.setOnOptionPickedListener(onOptionPickedListener);
        optionPicker.getWheelLayout().setOnOptionSelectedListener((position, item) -> {
        });
        optionPicker.show();

    }


    /**
     * Same build as picker_1 but for address entries. It has no early return, so it goes on to
     * show the picker for any list it is given.
     */
    public static void picker_2(Activity activity, Boolean isHideMaskView, String title, List<MultipleConfirmOrderEntity.AddressInfoEntity> items, OnOptionPickedListener onOptionPickedListener) {
        OptionPicker optionPicker;
        if (isHideMaskView) {
            optionPicker = new HideMaskViewOptionPicker(activity);
        } else {
            optionPicker = new OptionPicker(activity);
        }

        optionPicker.setData(items);
        optionPicker.setTitle(title);

        optionPicker.getTitleView().setTextColor(Color.parseColor("#333333"));
        optionPicker.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        optionPicker.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        optionPicker.getOkView().setTextColor(Color.parseColor("#3F88E6"));

        optionPicker.getTopLineView().setBackgroundColor(Color.parseColor("#F4F4F4"));

        optionPicker.getCancelView().setTextColor(Color.parseColor("#3F88E6"));

        // scaledDensity turns 15sp into pixels, for example 30 px at scaledDensity 2.0. Selected
        // and unselected rows get the same size, so the centered row does not change size.
        optionPicker.getWheelView().setSelectedTextSize(15 * activity.getResources().getDisplayMetrics().scaledDensity);
        optionPicker.getWheelView().setTextSize(15 * activity.getResources().getDisplayMetrics().scaledDensity);

        optionPicker.setOnOptionPickedListener(onOptionPickedListener);
        optionPicker.getWheelLayout().setOnOptionSelectedListener((position, item) -> {
        });
        optionPicker.show();

    }


}
