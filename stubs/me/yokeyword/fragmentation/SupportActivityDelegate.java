// Stand-in for Fragmentation's SupportActivityDelegate: the activity's root stack.
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class SupportActivityDelegate {
    private final FragmentActivity mActivity;

    public SupportActivityDelegate(FragmentActivity activity) {
        mActivity = activity;
    }

    private FragmentManager fm() {
        return mActivity.getSupportFragmentManager();
    }

    public void loadRootFragment(int containerId, ISupportFragment to) {
        Stack.loadRoot(fm(), containerId, to);
    }

    /** Starts {@code to} over the fragment on top of the activity's stack. */
    public void start(ISupportFragment to) {
        Stack.start(Stack.top(fm()), to);
    }

    public void startWithPop(ISupportFragment to) {
        Stack.startWithPop(Stack.top(fm()), to);
    }

    public void pop() {
        Stack.pop(fm());
    }

    public ISupportFragment getTopFragment() {
        Fragment top = Stack.top(fm());
        return (ISupportFragment) top;
    }

    /** @return true when a fragment of the stack handled the press (popped). */
    public boolean dispatchBackPressed() {
        return Stack.dispatchBack(fm());
    }
}
