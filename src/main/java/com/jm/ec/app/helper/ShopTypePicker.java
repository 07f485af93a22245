/*
 * A two-level linkage picker whose body is a ShopTypeWheelLayout that loads its own data. For that
 * reason the inherited setData and setOnLinkagePickedListener throw UnsupportedOperationException
 * instead of changing anything. On ok it reads the two wheel positions and turns them into decimal
 * strings for the listener.
 */
package com.jm.ec.app.helper;

import android.app.Activity;
import android.view.View;

import com.github.gzuliyujiang.wheelpicker.LinkagePicker;
import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider;
import com.github.gzuliyujiang.wheelpicker.contract.OnCarPlatePickedListener;
import com.github.gzuliyujiang.wheelpicker.contract.OnLinkagePickedListener;

/**
 * 店铺类型二级联动选择器，确认时回传第一、二级选中项从0开始的索引
 */
public class ShopTypePicker extends LinkagePicker {

    /**
     * Stays null until setOnCarPlatePickedListener is called; while it is null, onOk reports
     * nothing.
     */
    private OnCarPlatePickedListener onCarPlatePickedListener;

    public ShopTypePicker(Activity activity) {
        super(activity);
    }

    public ShopTypePicker(Activity activity, int themeResId) {
        super(activity, themeResId);
    }

    @Deprecated
    @Override
    public void setData(LinkageProvider data) {
        throw new UnsupportedOperationException("Data already preset");
    }

    @Deprecated
    @Override
    public void setOnLinkagePickedListener(OnLinkagePickedListener listener) {
        throw new UnsupportedOperationException("Use setOnCarPlatePickedListener instead");
    }

    @Override
    protected View createBodyView() {
        // Assigning the inherited wheelLayout field is what lets onOk read the wheels. The layout
        // creates its own ShopTypeProvider.
        wheelLayout = new ShopTypeWheelLayout(activity);
        return wheelLayout;
    }

    @Override
    protected void onOk() {
        if (onCarPlatePickedListener != null) {
            // Example: the third first-level row with the first child row gives "2" and "0". With
            // an empty second wheel the second position passed on is whatever getCurrentPosition
            // returns.
            int province = wheelLayout.getFirstWheelView().getCurrentPosition();
            int letter = wheelLayout.getSecondWheelView().getCurrentPosition();
            onCarPlatePickedListener.onCarNumberPicked(String.valueOf(province), String.valueOf(letter));
        }
    }

    /**
     * Sets listener
     *
     * @param listener A listener that receives the selected first and second level positions
     */
    public void setOnCarPlatePickedListener(OnCarPlatePickedListener listener) {
        this.onCarPlatePickedListener = listener;
    }
}
