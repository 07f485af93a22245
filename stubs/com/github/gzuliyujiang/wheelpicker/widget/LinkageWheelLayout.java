// Stand-in for AndroidPicker's LinkageWheelLayout (com.github.gzuliyujiang.wheelpicker.widget): three
// wheels whose items follow the choice in the wheels before them, as a LinkageProvider gives them.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider;
import com.github.gzuliyujiang.wheelpicker.contract.OnLinkageSelectedListener;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

public class LinkageWheelLayout extends LinearLayout {
    private WheelView firstWheelView;
    private WheelView secondWheelView;
    private WheelView thirdWheelView;
    private LinkageProvider provider;
    private OnLinkageSelectedListener onLinkageSelectedListener;

    public LinkageWheelLayout(Context context) {
        super(context);
        init(context, null);
    }

    public LinkageWheelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LinkageWheelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public LinkageWheelLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        onInit(context);
        onAttributeSet(context, attrs);
    }

    /** Builds the three wheels; subclasses may set data after calling it. */
    protected void onInit(Context context) {
        firstWheelView = wheel(context);
        secondWheelView = wheel(context);
        thirdWheelView = wheel(context);
        firstWheelView.setOnSelectedListener(p -> {
            linkSecond(p, 0);
            selected();
        });
        secondWheelView.setOnSelectedListener(p -> {
            linkThird(firstWheelView.getCurrentPosition(), p, 0);
            selected();
        });
        thirdWheelView.setOnSelectedListener(p -> selected());
    }

    /** Called after onInit with the XML attributes (null when built in code). */
    protected void onAttributeSet(Context context, AttributeSet attrs) {
    }

    private WheelView wheel(Context context) {
        WheelView wheel = new WheelView(context);
        addView(wheel, new LayoutParams(0, (int) (200 * getResources().getDisplayMetrics().density), 1));
        return wheel;
    }

    public void setData(LinkageProvider provider) {
        this.provider = provider;
        firstWheelView.setData(provider.provideFirstData());
        setFirstVisible(provider.firstLevelVisible());
        setThirdVisible(provider.thirdLevelVisible());
        linkSecond(0, 0);
    }

    /** Selects the entries the provider finds for the three values. */
    public void setDefaultValue(Object first, Object second, Object third) {
        int i = provider.findFirstIndex(first);
        firstWheelView.setDefaultPosition(i);
        i = firstWheelView.getCurrentPosition();
        linkSecond(i, provider.findSecondIndex(i, second));
        int j = secondWheelView.getCurrentPosition();
        thirdWheelView.setDefaultPosition(provider.findThirdIndex(i, j, third));
    }

    private void linkSecond(int first, int second) {
        secondWheelView.setData(provider.linkageSecondData(first));
        secondWheelView.setDefaultPosition(second);
        linkThird(first, secondWheelView.getCurrentPosition(), 0);
    }

    private void linkThird(int first, int second, int third) {
        thirdWheelView.setData(provider.linkageThirdData(first, second));
        thirdWheelView.setDefaultPosition(third);
    }

    private void selected() {
        if (onLinkageSelectedListener != null) {
            onLinkageSelectedListener.onLinkageSelected(firstWheelView.getCurrentItem(),
                    secondWheelView.getCurrentItem(), thirdWheelView.getCurrentItem());
        }
    }

    public void setFirstVisible(boolean visible) {
        firstWheelView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setThirdVisible(boolean visible) {
        thirdWheelView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnLinkageSelectedListener(OnLinkageSelectedListener listener) {
        onLinkageSelectedListener = listener;
    }

    public WheelView getFirstWheelView() {
        return firstWheelView;
    }

    public WheelView getSecondWheelView() {
        return secondWheelView;
    }

    public WheelView getThirdWheelView() {
        return thirdWheelView;
    }
}
