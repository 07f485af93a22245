package com.jm.core.delegates.bottom;

import com.jm.core.delegates.ZenriRioDelegate;

/**
 * A page of the bottom bar, hosted by a {@link BaseBottomDelegate}.
 */
public abstract class BottomItemDelegate extends ZenriRioDelegate {
}
