/*
 * Shows centered custom toasts that reuse one layout with the same ok icon, and the three methods
 * differ only in the message text. Each call inflates a fresh view, passes it and center gravity
 * to ToastUtils, then shows the text.
 */
package com.jm.ui.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.hjq.toast.ToastUtils;
import com.jm.ui.R;

public class ToastHelper {
    /**
     * The private constructor keeps the class from being instantiated, so only the static methods
     * are used.
     */
    private ToastHelper() {
    }

    public static void showAddOk(Context context) {
        // Inflates with a null parent because the view is handed to the toast rather than added to
        // a layout.
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_toast_customs, null);
        ((ImageView) contentView.findViewById(R.id.iv_icon)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.d_ic_toast_ok));
        ToastUtils.setView(contentView);
        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.show("加入采购车成功");
    }

    public static void showGainOk(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_toast_customs, null);
        ((ImageView) contentView.findViewById(R.id.iv_icon)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.d_ic_toast_ok));
        ToastUtils.setView(contentView);
        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.show("领取优惠券成功");
    }

    /**
     * Same as the two fixed-text methods, but shows the caller's message.
     */
    public static void showOther(Context context,String msg) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.layout_toast_customs, null);
        ((ImageView) contentView.findViewById(R.id.iv_icon)).setImageDrawable(ContextCompat.getDrawable(context, R.drawable.d_ic_toast_ok));
        ToastUtils.setView(contentView);
        ToastUtils.setGravity(Gravity.CENTER, 0, 0);
        ToastUtils.show(msg);
    }
}
