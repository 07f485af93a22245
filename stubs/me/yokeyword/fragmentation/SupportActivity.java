// Stand-in for Fragmentation's SupportActivity (me.yokeyword.fragmentation): an AppCompatActivity whose
// back press first goes to the fragment stack (the top fragment's children, then a pop) and finishes the
// activity when only the root is left.
package me.yokeyword.fragmentation;

import androidx.appcompat.app.AppCompatActivity;

public class SupportActivity extends AppCompatActivity {
    private final SupportActivityDelegate mDelegate = new SupportActivityDelegate(this);

    public SupportActivityDelegate getSupportDelegate() {
        return mDelegate;
    }

    public void loadRootFragment(int containerId, ISupportFragment to) {
        mDelegate.loadRootFragment(containerId, to);
    }

    public void start(ISupportFragment to) {
        mDelegate.start(to);
    }

    @Override
    public void onBackPressed() {
        if (!mDelegate.dispatchBackPressed()) onBackPressedSupport();
    }

    public void onBackPressedSupport() {
        finish();
    }
}
