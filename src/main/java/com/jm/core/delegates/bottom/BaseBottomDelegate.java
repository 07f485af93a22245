/*
 * Hosts tab pages above a bottom bar that it builds in code. onCreate copies the beans and pages
 * from setItems into two parallel lists, so index i names both a tab view and its page. onBindView
 * fills the bar with one tab per bean and then loads or recovers the pages. paintTabs recolours
 * every tab from mCurrentDelegate, and clicks go through showHideFragment, which swaps the visible
 * page and repaints.
 */
package com.jm.core.delegates.bottom;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jm.core.R;
import com.jm.core.delegates.ZenriRioDelegate;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportHelper;

/**
 * The tab host: a container for the tab pages above a bar drawn from the {@link BottomTabBean}s
 * (icon over title). The selected tab shows its selected icon and {@link #setClickedColor()}.
 */
public abstract class BaseBottomDelegate extends ZenriRioDelegate implements View.OnClickListener {

    private static final int NORMAL_COLOR = Color.GRAY;
    /**
     * Beans and pages share indices; both lists are filled once in onCreate, and a page may later
     * be swapped for its restored instance.
     */
    private final ArrayList<BottomTabBean> TAB_BEANS = new ArrayList<>();
    private final ArrayList<BottomItemDelegate> ITEM_DELEGATES = new ArrayList<>();
    private int mCurrentDelegate = 0;
    /**
     * Index from setIndexDelegate, shown first on a fresh load; it must be a valid tab index.
     */
    private int mIndexDelegate = 0;
    private int mClickedColor = Color.RED;
    private LinearLayout mBottomBar = null;

    public abstract LinkedHashMap<BottomTabBean, BottomItemDelegate> setItems(ItemBuilder builder);

    public abstract int setIndexDelegate();

    public abstract int setClickedColor();

    @Override
    public Object setLayout() {
        final LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        final FrameLayout container = new FrameLayout(getContext());
        container.setId(R.id.bottom_bar_delegate_container);
        // Height 0 with weight 1 lets the page container take all the height that the wrap-content
        // bar below leaves.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mBottomBar = new LinearLayout(getContext());
        mBottomBar.setId(R.id.bottom_bar);
        mBottomBar.setBackgroundColor(Color.WHITE);
        root.addView(mBottomBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIndexDelegate = setIndexDelegate();
        mCurrentDelegate = mIndexDelegate;
        final LinkedHashMap<BottomTabBean, BottomItemDelegate> items = setItems(ItemBuilder.builder());
        // LinkedHashMap iteration keeps insertion order, so the order of addItem calls is the tab
        // order from left to right.
        for (Map.Entry<BottomTabBean, BottomItemDelegate> item : items.entrySet()) {
            TAB_BEANS.add(item.getKey());
            ITEM_DELEGATES.add(item.getValue());
        }
    }

    @Override
    public void onBindView(Bundle savedInstanceState, View rootView) {
        mClickedColor = setClickedColor();
        // Density converts dp to pixels: at density 2.0, 4 dp of padding becomes 8 px and the 24
        // dp icon becomes 48 px.
        final int padding = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < TAB_BEANS.size(); i++) {
            final LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(LinearLayout.VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            // onClick reads the index back from the tag; paintTabs and setTabBadge rely on the
            // child order icon 0, title 1, badge 2.
            tab.setTag(i);
            tab.setOnClickListener(this);
            final ImageView icon = new ImageView(getContext());
            final int size = (int) (24 * getResources().getDisplayMetrics().density);
            tab.addView(icon, new LinearLayout.LayoutParams(size, size));
            final TextView title = new TextView(getContext());
            title.setText(TAB_BEANS.get(i).getTitle());
            title.setTextSize(12);
            tab.addView(title);
            final TextView badge = new TextView(getContext());
            badge.setTextSize(10);
            badge.setTextColor(Color.WHITE);
            badge.setBackgroundColor(Color.RED);
            badge.setVisibility(View.GONE);
            tab.addView(badge);
            // Width 0 with weight 1 gives every tab an equal share of the bar.
            mBottomBar.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        paintTabs();
        if (savedInstanceState == null) {
            // Fresh start: all pages are added at once, and only the one at mIndexDelegate is
            // visible.
            final ISupportFragment[] delegates = ITEM_DELEGATES.toArray(new ISupportFragment[0]);
            getSupportDelegate().loadMultipleRootFragment(R.id.bottom_bar_delegate_container, mIndexDelegate, delegates);
        } else {
            // After recreation the pages already exist in the child fragment manager, so each
            // entry is swapped for the restored fragment of the same class. The page that is not
            // hidden becomes the current tab, the last such one if several.
            for (int i = 0; i < ITEM_DELEGATES.size(); i++) {
                final BottomItemDelegate restored =
                        SupportHelper.findFragment(getChildFragmentManager(), ITEM_DELEGATES.get(i).getClass());
                if (restored != null) {
                    ITEM_DELEGATES.set(i, restored);
                    if (!restored.isHidden()) {
                        mCurrentDelegate = i;
                    }
                }
            }
            // Repaints because mCurrentDelegate may now differ from the index painted above.
            paintTabs();
        }
    }

    private void paintTabs() {
        for (int i = 0; i < mBottomBar.getChildCount(); i++) {
            final LinearLayout tab = (LinearLayout) mBottomBar.getChildAt(i);
            final boolean selected = i == mCurrentDelegate;
            ((ImageView) tab.getChildAt(0)).setImageResource(selected ? TAB_BEANS.get(i).getSelectedIcon() : TAB_BEANS.get(i).getIcon());
            ((TextView) tab.getChildAt(1)).setTextColor(selected ? mClickedColor : NORMAL_COLOR);
        }
    }

    /** Shows {@code number} on the tab at {@code index}; an empty number or "0" hides it. */
    public void setTabBadge(int index, String number) {
        // index must be a tab already built in onBindView. For example, "5" shows 5, while "0", ""
        // or null hide the badge.
        final TextView badge = (TextView) ((LinearLayout) mBottomBar.getChildAt(index)).getChildAt(2);
        final boolean show = number != null && !number.isEmpty() && !"0".equals(number);
        badge.setText(show ? number : "");
        badge.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Shows the tab page at {@code index} and hides the current one. */
    public void showHideFragment(int index) {
        // Clicking the current tab does nothing: no transaction and no repaint.
        if (index == mCurrentDelegate) {
            return;
        }
        // Shows the new page and hides the old one in one call, before the index moves.
        getSupportDelegate().showHideFragment(ITEM_DELEGATES.get(index), ITEM_DELEGATES.get(mCurrentDelegate));
        mCurrentDelegate = index;
        paintTabs();
    }

    @Override
    public void onClick(View v) {
        showHideFragment((int) v.getTag());
    }
}
