// Part of the Fragmentation stand-in: the androidx fragment transactions behind start/pop/load/show-hide.
// Transactions are committed and executed at once, so they take effect synchronously (also under Robolectric).
package me.yokeyword.fragmentation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

final class Stack {
    private Stack() {
    }

    static void loadRoot(FragmentManager fm, int containerId, ISupportFragment to) {
        commit(fm.beginTransaction().replace(containerId, (Fragment) to, tag(to)), fm);
    }

    static void loadMultipleRoot(FragmentManager fm, int containerId, int showPosition, ISupportFragment... fragments) {
        FragmentTransaction t = fm.beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            t.add(containerId, (Fragment) fragments[i], tag(fragments[i]));
            if (i != showPosition) t.hide((Fragment) fragments[i]);
        }
        commit(t, fm);
    }

    /** Adds {@code to} over {@code from} in from's container and hides from; back (pop) reverses it. */
    static void start(Fragment from, ISupportFragment to) {
        FragmentManager fm = from.getParentFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        FragmentAnimator a = to.onCreateFragmentAnimator();
        if (a != null && a.getEnter() != 0) {
            t.setCustomAnimations(a.getEnter(), a.getExit(), a.getPopEnter(), a.getPopExit());
        }
        t.add(from.getId(), (Fragment) to, tag(to)).hide(from).addToBackStack(tag(to));
        commit(t, fm);
    }

    /** Pops {@code from} and starts {@code to} in its place; a root is replaced by {@code to} as the new root. */
    static void startWithPop(Fragment from, ISupportFragment to) {
        FragmentManager fm = from.getParentFragmentManager();
        int containerId = from.getId();
        if (fm.getBackStackEntryCount() == 0) {
            commit(fm.beginTransaction().remove(from).add(containerId, (Fragment) to, tag(to)), fm);
            return;
        }
        pop(fm);
        Fragment top = top(fm);
        if (top != null) start(top, to);
        else commit(fm.beginTransaction().add(containerId, (Fragment) to, tag(to)), fm);
    }

    static boolean pop(FragmentManager fm) {
        if (fm.getBackStackEntryCount() == 0) return false;
        fm.popBackStack();
        exec(fm);
        return true;
    }

    static void showHide(FragmentManager fm, ISupportFragment show, ISupportFragment hide) {
        FragmentTransaction t = fm.beginTransaction().show((Fragment) show);
        if (hide != null && hide != show) {
            t.hide((Fragment) hide);
        } else if (hide == null) {
            for (Fragment f : fm.getFragments()) {
                if (f != show && f instanceof ISupportFragment) t.hide(f);
            }
        }
        commit(t, fm);
    }

    /** The visible support fragment on top of this manager, or null. */
    static Fragment top(FragmentManager fm) {
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (f instanceof ISupportFragment && f.isAdded() && !f.isHidden()) return f;
        }
        return null;
    }

    /** Back press: the top fragment handles it first (its children), else this manager pops. */
    static boolean dispatchBack(FragmentManager fm) {
        Fragment top = top(fm);
        if (top != null && ((ISupportFragment) top).onBackPressedSupport()) return true;
        return pop(fm);
    }

    private static String tag(ISupportFragment f) {
        return f.getClass().getName();
    }

    private static void commit(FragmentTransaction t, FragmentManager fm) {
        t.commitAllowingStateLoss();
        exec(fm);
    }

    private static void exec(FragmentManager fm) {
        try {
            fm.executePendingTransactions();
        } catch (IllegalStateException busy) {
            // Called while this manager is moving fragments (e.g. from a lifecycle callback):
            // the committed transaction runs as soon as the manager is done.
        }
    }
}
