// Stand-in for Fragmentation's SupportFragment (me.yokeyword.fragmentation): an androidx Fragment with
// the support stack (through getSupportDelegate()) and the visibility callbacks: onLazyInitView (once,
// the first time it is visible), onSupportVisible/onSupportInvisible (on resume/pause, show/hide and when
// its parent becomes visible/invisible), onEnterAnimationEnd (no animation runs: once, before lazy init).
package me.yokeyword.fragmentation;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

/**
 * Visibility lives in mVisible and each change is pushed down to the shown SupportFragment
 * children, so pausing or hiding a parent also reaches its children.
 */
public class SupportFragment extends Fragment implements ISupportFragment {
    private final SupportFragmentDelegate mDelegate = new SupportFragmentDelegate(this);
    private Bundle mSavedInstanceState;
    private boolean mVisible, mLazyDone;

    @Override
    public SupportFragmentDelegate getSupportDelegate() {
        return mDelegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState = savedInstanceState;
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchVisible(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        dispatchVisible(!hidden);
    }

    private void dispatchVisible(boolean visible) {
        if (visible) {
            Fragment parent = getParentFragment();
            boolean parentVisible = !(parent instanceof SupportFragment) || ((SupportFragment) parent).mVisible;
            if (!isResumed() || isHidden() || !parentVisible) return;
        }
        if (mVisible == visible) return;
        mVisible = visible;
        if (visible) {
            if (!mLazyDone) {
                mLazyDone = true;
                onEnterAnimationEnd(mSavedInstanceState);
                onLazyInitView(mSavedInstanceState);
            }
            onSupportVisible();
        } else {
            onSupportInvisible();
        }
        if (!isAdded()) return;
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof SupportFragment && !child.isHidden()) {
                ((SupportFragment) child).dispatchVisible(visible);
            }
        }
    }

    public boolean isSupportVisible() {
        return mVisible;
    }

    @Override
    public void onSupportVisible() {
    }

    @Override
    public void onSupportInvisible() {
    }

    @Override
    public void onLazyInitView(Bundle savedInstanceState) {
    }

    @Override
    public void onEnterAnimationEnd(Bundle savedInstanceState) {
    }

    /**
     * Returns an animator of zeros, so Stack adds fragments without animation; in the library the
     * default comes from the activity's fragment animator.
     */
    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        return new FragmentAnimator();
    }

    /**
     * The default here sends the press to this fragment's children and pops there. The library's
     * default returns false and its dispatcher visits the children itself, so an override here
     * that skips super also skips the children.
     */
    @Override
    public boolean onBackPressedSupport() {
        return Stack.dispatchBack(getChildFragmentManager());
    }

    public void start(ISupportFragment to) {
        mDelegate.start(to);
    }

    public void startWithPop(ISupportFragment to) {
        mDelegate.startWithPop(to);
    }

    public void pop() {
        mDelegate.pop();
    }

    public void loadRootFragment(int containerId, ISupportFragment to) {
        mDelegate.loadRootFragment(containerId, to);
    }

    public void loadMultipleRootFragment(int containerId, int showPosition, ISupportFragment... fragments) {
        mDelegate.loadMultipleRootFragment(containerId, showPosition, fragments);
    }

    public void showHideFragment(ISupportFragment show) {
        mDelegate.showHideFragment(show);
    }

    public void showHideFragment(ISupportFragment show, ISupportFragment hide) {
        mDelegate.showHideFragment(show, hide);
    }

    public void hideSoftInput() {
        mDelegate.hideSoftInput();
    }

    public void showSoftInput(View view) {
        mDelegate.showSoftInput(view);
    }
}
