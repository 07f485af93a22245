/*
 * Static helpers that move content below the status bar by adding BarUtils' status bar height to
 * top padding, to top margin, or to a Toolbar's height and top padding. The height is added on
 * every call, so calling twice on the same view doubles the offset.
 */
package com.jm.ec.app.helper;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ConvertUtils;

public class ToolbarHelper {


    /**
     * @param toolbarContent 在toolbarContent的基础上做相应padding偏移
     */
    public static void initPaddingTopDiffBar(View toolbarContent) {
        // Example: a top padding of 10 px with a 72 px status bar becomes 82 px. Start and end are
        // used, so the side padding keeps its layout-direction meaning.
        toolbarContent.setPadding(toolbarContent.getPaddingStart(), toolbarContent.getPaddingTop() + BarUtils.getStatusBarHeight(), toolbarContent.getPaddingEnd(), toolbarContent.getPaddingBottom());
    }


    /**
     * 在toolbarContent的基础上根据布局参数类型做相应的Margin偏移
     */
    public static void initMarginTopDiffBar(View toolbarContent) {
        ViewGroup.LayoutParams layoutParams = toolbarContent.getLayoutParams();
        // Only these four LayoutParams types get the margin; any other type is passed back
        // unchanged.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).topMargin += BarUtils.getStatusBarHeight();
        } else if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).topMargin += BarUtils.getStatusBarHeight();
        } else if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).topMargin += BarUtils.getStatusBarHeight();
        } else if (layoutParams instanceof ConstraintLayout.LayoutParams) {
            ((ConstraintLayout.LayoutParams) layoutParams).topMargin += BarUtils.getStatusBarHeight();
        }
        //设置控件的margin
        toolbarContent.setLayoutParams(layoutParams);
    }


    /**
     * Makes the toolbar as tall as the status bar plus the action bar, then pads its top by the
     * status bar height so its content sits in the lower, action-bar-high part. Example: 72 px +
     * 168 px gives a height of 240 px.
     */
    public static void initFullBar(Toolbar toolbar, AppCompatActivity activity) {

        // Requires the toolbar to already have layout params, as it does once inflated into a
        // parent; otherwise the height assignment throws.
        ViewGroup.LayoutParams layoutParams = toolbar.getLayoutParams();
        layoutParams.height = BarUtils.getStatusBarHeight() + getSystemActionBarSize(activity);
        toolbar.setLayoutParams(layoutParams);

        toolbar.setPadding(toolbar.getPaddingLeft(), toolbar.getPaddingTop() + BarUtils.getStatusBarHeight(), toolbar.getPaddingRight(), toolbar.getPaddingBottom());


    }


    /**
     * Resolves the theme's actionBarSize to pixels. If the theme lacks that attribute it falls
     * back to 48dp, for example 144 px at density 3.
     */
    private static int getSystemActionBarSize(Context context) {
        final TypedValue typedValue = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
        }
        return ConvertUtils.dp2px(48f);
    }

}
