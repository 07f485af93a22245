// Stand-in for MagicIndicator's IPagerIndicator (not served): the mark under the selected title;
// the navigator hands it the laid-out title views and the pager position.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

public interface IPagerIndicator {
    void onTitlesLaidOut(List<View> titles);

    void onPageScrolled(int position, float positionOffset);

    void onPageSelected(int position);
}
