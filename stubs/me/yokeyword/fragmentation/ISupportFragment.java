// Stand-in for Fragmentation's ISupportFragment (me.yokeyword.fragmentation): a fragment of the support stack.
package me.yokeyword.fragmentation;

import android.os.Bundle;

import me.yokeyword.fragmentation.anim.FragmentAnimator;

public interface ISupportFragment {
    SupportFragmentDelegate getSupportDelegate();

    void onSupportVisible();

    void onSupportInvisible();

    void onLazyInitView(Bundle savedInstanceState);

    void onEnterAnimationEnd(Bundle savedInstanceState);

    FragmentAnimator onCreateFragmentAnimator();

    /** @return true when the press was handled (a child popped). */
    boolean onBackPressedSupport();
}
