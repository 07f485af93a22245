/*
 * Opens a three-level address picker styled like the other picker dialogs, preselected to a fixed
 * province, city and district, and reports the confirmed choice to the caller's listener.
 */
package com.jm.ui.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.github.gzuliyujiang.wheelpicker.AddressPicker;
import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.contract.OnLinkageSelectedListener;

public class AddressPickerDialog {

    /**
     * The activity hosts the dialog. It is shown at once and nothing is returned, so results
     * arrive only through onAddressPickedListener.
     */
    public static void picker(Activity activity, String title, OnAddressPickedListener onAddressPickedListener) {
        AddressPicker picker = new AddressPicker(activity);
        // 0: province / city / district
        picker.setAddressMode(0);
        picker.setTitle(title);
        picker.getTitleView().setTextColor(Color.parseColor("#333333"));
        picker.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        picker.getTitleView().setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        picker.getTopLineView().setBackgroundColor(Color.parseColor("#F4F4F4"));
        picker.getOkView().setTextColor(Color.parseColor("#3F88E6"));
        picker.getCancelView().setTextColor(Color.parseColor("#3F88E6"));
        picker.setDefaultValue("安徽省", "合肥市", "包河区");
        picker.setOnAddressPickedListener(onAddressPickedListener);
        // Wheel changes before confirmation are not acted on, since this listener body is empty.
        picker.getWheelLayout().setOnLinkageSelectedListener(new OnLinkageSelectedListener() {
            @Override
            public void onLinkageSelected(Object first, Object second, Object third) {

            }
        });
        picker.show();
    }
}
