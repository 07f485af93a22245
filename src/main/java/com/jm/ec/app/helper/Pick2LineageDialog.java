/*
 * Two static helpers show two-level pickers built on different libraries. picker shows a
 * ShopTypePicker, whose levels come from the data its own wheel layout loads, and reports the
 * picked positions through OnCarPlatePickedListener. picker0305 takes both levels' option lists
 * from the caller and reports through OnOptionsSelectListener.
 */
package com.jm.ec.app.helper;

import ando.widget.pickerview.builder.OptionsPickerBuilder;
import ando.widget.pickerview.listener.OnOptionsSelectListener;
import ando.widget.pickerview.view.OptionsPickerView;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.github.gzuliyujiang.wheelpicker.contract.OnCarPlatePickedListener;

import java.util.ArrayList;

public class Pick2LineageDialog {


    /**
     * Uses setOnCarPlatePickedListener because ShopTypePicker throws on setOnLinkagePickedListener
     * and setData.
     */
    public static void picker(Activity activity, String title, OnCarPlatePickedListener onCarPlatePickedListener) {
        ShopTypePicker picker = new ShopTypePicker(activity);
        picker.setTitle(title);
        picker.setOnCarPlatePickedListener(onCarPlatePickedListener);
        picker.getTitleView().setTextColor(Color.parseColor("#333333"));
        picker.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        picker.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        picker.getTopLineView().setBackgroundColor(Color.parseColor("#F4F4F4"));
        picker.getOkView().setTextColor(Color.parseColor("#3F88E6"));
        picker.getCancelView().setTextColor(Color.parseColor("#3F88E6"));
        picker.show();
    }

    public static void picker0305(Activity activity, ArrayList options1, ArrayList options2, OnOptionsSelectListener onOptionsSelectListener) {

        OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(activity, onOptionsSelectListener);
        optionsPickerBuilder.setTitleText("请选择");
        optionsPickerBuilder.setTitleSize(16);
        optionsPickerBuilder.setLineSpacingMultiplier(2.0f);
        // build() only produces the view, so setPicker has to follow it. options1 and options2 are
        // raw lists, so their element types are not checked here.
        OptionsPickerView pickerView = optionsPickerBuilder.build();
        pickerView.setPicker(options1, options2);
        pickerView.show();
    }


}
