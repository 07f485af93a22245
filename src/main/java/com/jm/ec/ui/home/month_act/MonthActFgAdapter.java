/*
 * Pager adapter that creates one month-activity classify fragment per list entry, passing only the
 * entry's id; the page count is the list size.
 */
package com.jm.ec.ui.home.month_act;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.jm.ec.ui.home.HomeClassifyEntity;

import java.util.List;

public class MonthActFgAdapter extends FragmentPagerAdapter {

    private final List<HomeClassifyEntity> classifyList;

    public MonthActFgAdapter(@NonNull FragmentManager fm, List<HomeClassifyEntity> classifyList) {
        super(fm);
        this.classifyList = classifyList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Unlike HomePageFgAdapter, every position including 0 uses the same fragment type.
        return MonthActClassifyDelegate.Companion.create(classifyList.get(position).getId());
    }

    @Override
    public int getCount() {
        return classifyList.size();
    }

}
