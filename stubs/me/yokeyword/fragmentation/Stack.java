// Part of the Fragmentation stand-in: the androidx fragment transactions behind start/pop/load/show-hide.
// As in the library, start, startWithPop and pop are queued on the main looper and run in order after the
// current call returns; load, show-hide and the back press are committed and executed at once.
package me.yokeyword.fragmentation;

import android.os.Handler;
import android.os.Looper;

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

    /** Queued: adds {@code to} over the then top of from's container and hides it; back (pop) reverses it. */
    static void start(Fragment from, ISupportFragment to) {
        FragmentManager fm = from.getParentFragmentManager();
        int containerId = from.getId();
        enqueue(fm, () -> add(fm, containerId, to));
    }

    /**
     * Queued: pops the then top of from's container (from itself may be gone by then) and starts {@code to}
     * in its place; a root is replaced by {@code to} as the new root.
     */
    static void startWithPop(Fragment from, ISupportFragment to) {
        FragmentManager fm = from.getParentFragmentManager();
        int containerId = from.getId();
        enqueue(fm, () -> {
            if (popNow(fm)) {
                add(fm, containerId, to);
                return;
            }
            FragmentTransaction t = fm.beginTransaction();
            Fragment top = top(fm, containerId);
            if (top != null) t.remove(top);
            commit(t.add(containerId, (Fragment) to, tag(to)), fm);
        });
    }

    /** Queued: pops the top fragment of this manager's stack. */
    static void pop(FragmentManager fm) {
        enqueue(fm, () -> popNow(fm));
    }

    private static void add(FragmentManager fm, int containerId, ISupportFragment to) {
        FragmentTransaction t = fm.beginTransaction();
        FragmentAnimator a = to.onCreateFragmentAnimator();
        if (a != null && a.getEnter() != 0) {
            t.setCustomAnimations(a.getEnter(), a.getExit(), a.getPopEnter(), a.getPopExit());
        }
        Fragment top = top(fm, containerId);
        if (top != null) t.hide(top);
        t.add(containerId, (Fragment) to, tag(to)).addToBackStack(tag(to));
        commit(t, fm);
    }

    /** Callers also navigate from background coroutines; a manager destroyed meanwhile is left alone. */
    private static void enqueue(FragmentManager fm, Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!fm.isDestroyed()) r.run();
        });
    }

    private static boolean popNow(FragmentManager fm) {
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
        return top(fm, 0);
    }

    /** The same in container {@code containerId} only (0: any container). */
    private static Fragment top(FragmentManager fm, int containerId) {
        List<Fragment> list = fm.getFragments();
        for (int i = list.size() - 1; i >= 0; i--) {
            Fragment f = list.get(i);
            if (f instanceof ISupportFragment && f.isAdded() && !f.isHidden()
                    && (containerId == 0 || f.getId() == containerId)) return f;
        }
        return null;
    }

    /** Back press: the top fragment handles it first (its children), else this manager pops. */
    static boolean dispatchBack(FragmentManager fm) {
        Fragment top = top(fm);
        if (top != null && ((ISupportFragment) top).onBackPressedSupport()) return true;
        return popNow(fm);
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
