package com.jm.core.activities;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.jm.core.R;
import com.jm.core.delegates.ZenriRioDelegate;

import me.yokeyword.fragmentation.SupportActivity;

/**
 * The single activity that hosts the delegate stack: a full-screen container with
 * {@link #setRootDelegate()} loaded as the root.
 */
public abstract class ProxyActivity extends SupportActivity {

    public abstract ZenriRioDelegate setRootDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FrameLayout container = new FrameLayout(this);
        container.setId(R.id.delegate_container);
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportDelegate().loadRootFragment(R.id.delegate_container, setRootDelegate());
        }
    }
}
