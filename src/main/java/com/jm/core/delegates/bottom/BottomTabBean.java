package com.jm.core.delegates.bottom;

/**
 * One tab of the bottom bar: its icon, the icon shown while selected, and its title.
 */
public final class BottomTabBean {

    private final int mIcon;
    private final int mSelectedIcon;
    private final CharSequence mTitle;

    public BottomTabBean(int icon, int selectedIcon, CharSequence title) {
        this.mIcon = icon;
        this.mSelectedIcon = selectedIcon;
        this.mTitle = title;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getSelectedIcon() {
        return mSelectedIcon;
    }

    public CharSequence getTitle() {
        return mTitle;
    }
}
