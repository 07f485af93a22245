/*
 * Pager adapter that builds one fragment per entry of the classify list, passing each entry's id
 * and category name. Position 0 gets the recommend fragment and every later position gets a
 * classify fragment.
 */
package com.jm.ec.ui.home;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class HomePageFgAdapter extends FragmentPagerAdapter {

    /**
     * Held by reference, so getCount follows whatever size the caller's list has at the time.
     */
    private final List<HomeClassifyEntity> classifyList;

    public HomePageFgAdapter(@NonNull FragmentManager fm, List<HomeClassifyEntity> classifyList) {
        super(fm);
        this.classifyList = classifyList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        if(position == 0){
            //推荐
            return HomeRecommendDelegate.Companion.create(classifyList.get(position).getId(),classifyList.get(position).getCategory_name());
        }else{
            return HomeClassifyDelegate.Companion.create(classifyList.get(position).getId(),classifyList.get(position).getCategory_name());
        }
    }

    @Override
    public int getCount() {
        return classifyList.size();
    }
}
