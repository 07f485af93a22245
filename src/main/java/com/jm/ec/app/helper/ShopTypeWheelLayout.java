/*
 * A linkage wheel layout that fills itself with a new ShopTypeProvider during initialization. It
 * then sets level visibility from that provider, showing the first level and hiding the third.
 */
package com.jm.ec.app.helper;

import android.content.Context;
import android.util.AttributeSet;

import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout;

public class ShopTypeWheelLayout extends LinkageWheelLayout {

    private ShopTypeProvider provider;

    public ShopTypeWheelLayout(Context context) {
        super(context);
    }

    public ShopTypeWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShopTypeWheelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShopTypeWheelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        // onAttributeSet dereferences provider, so it relies on onInit having run first.
        provider = new ShopTypeProvider();
        setData(provider);
    }

    @Override
    protected void onAttributeSet(Context context, AttributeSet attrs) {
        super.onAttributeSet(context, attrs);
        setFirstVisible(provider.firstLevelVisible());
        setThirdVisible(provider.thirdLevelVisible());
    }
}
