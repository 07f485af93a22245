// Stand-in for Fragmentation's SupportFragmentDelegate: the stack operations of one fragment
// (start/startWithPop/pop in the fragment's own container, queued; load/show/hide of its children).
package me.yokeyword.fragmentation;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

/**
 * Passes each stack call to Stack and calls InputMethodManager directly for the keyboard.
 */
public class SupportFragmentDelegate {
    private final Fragment mFragment;

    public SupportFragmentDelegate(ISupportFragment fragment) {
        mFragment = (Fragment) fragment;
    }

    public void start(ISupportFragment to) {
        Stack.start(mFragment, to);
    }

    public void startWithPop(ISupportFragment to) {
        Stack.startWithPop(mFragment, to);
    }

    /** Pops the top fragment of the stack this fragment is in. */
    public void pop() {
        Stack.pop(mFragment.getParentFragmentManager());
    }

    public void loadRootFragment(int containerId, ISupportFragment to) {
        Stack.loadRoot(mFragment.getChildFragmentManager(), containerId, to);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... fragments) {
        Stack.loadMultipleRoot(mFragment.getChildFragmentManager(), containerId, showPosition, fragments);
    }

    public void showHideFragment(ISupportFragment show) {
        Stack.showHide(mFragment.getChildFragmentManager(), show, null);
    }

    public void showHideFragment(ISupportFragment show, ISupportFragment hide) {
        Stack.showHide(mFragment.getChildFragmentManager(), show, hide);
    }

    public void hideSoftInput() {
        Activity activity = mFragment.getActivity();
        View view = activity == null ? null : activity.getWindow().getDecorView();
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Asks for the keyboard at once; the library's helper waits a short delay after focusing
     * before it asks.
     */
    public void showSoftInput(View view) {
        if (view == null) return;
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
