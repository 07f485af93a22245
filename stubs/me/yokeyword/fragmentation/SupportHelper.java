// Part of the Fragmentation stand-in: finds a fragment that a manager holds, by the tag the stand-in
// gives each fragment it adds (its class name), e.g. one restored with its saved state.
package me.yokeyword.fragmentation;

import androidx.fragment.app.FragmentManager;

public final class SupportHelper {
    private SupportHelper() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends ISupportFragment> T findFragment(FragmentManager fragmentManager, Class<T> fragmentClass) {
        return (T) fragmentManager.findFragmentByTag(fragmentClass.getName());
    }
}
