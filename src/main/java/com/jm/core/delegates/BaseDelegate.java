package com.jm.core.delegates;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;

import me.yokeyword.fragmentation.SupportFragment;

/**
 * A screen fragment: inflates {@link #setLayout()} (a layout id or a ready View), keeps it in
 * {@link #mRootView} and hands it to {@link #onBindView}.
 */
public abstract class BaseDelegate extends SupportFragment {

    public View mRootView = null;

    /** A layout resource id (Integer) or a View. */
    public abstract Object setLayout();

    public abstract void onBindView(Bundle savedInstanceState, View rootView);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Object layout = setLayout();
        if (layout instanceof Integer) {
            mRootView = inflater.inflate((Integer) layout, container, false);
        } else if (layout instanceof View) {
            mRootView = (View) layout;
        } else {
            throw new ClassCastException("setLayout() must return a layout id or a View");
        }
        onBindView(savedInstanceState, mRootView);
        return mRootView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T $(@IdRes int id) {
        return (T) mRootView.findViewById(id);
    }
}
