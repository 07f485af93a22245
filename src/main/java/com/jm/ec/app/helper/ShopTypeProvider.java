/*
 * Feeds a two-level linkage wheel from the classification list that is parsed once, at
 * construction, for the logged-in user's shop type. The first level lists each entry's parent
 * name. The second lists the child names of the chosen entry, except at index 0, which gives an
 * empty list. There is no third level, and every find*Index returns 0.
 */
package com.jm.ec.app.helper;

import com.github.gzuliyujiang.wheelpicker.contract.LinkageProvider;
import com.jm.core.helper.LoginHelper;
import com.jm.ec.ui.purchase.bottom.FastPurchaseParentEntity;

import java.util.ArrayList;
import java.util.List;

public class ShopTypeProvider implements LinkageProvider {

    String shopType;
    ArrayList<FastPurchaseParentEntity> classifyList;

    /**
     * Reads the shop type once, so an existing provider does not follow a later change of shop
     * type.
     */
    public ShopTypeProvider() {
        shopType = LoginHelper.Companion.shopType();

        classifyList = DataExtKt.parseQFClassifyData(shopType);
    }


    @Override
    public List<String> provideFirstData() {
        List<String> groupList = new ArrayList<>();

        for (int i = 0; i < classifyList.size(); i++) {
            groupList.add(classifyList.get(i).getParentName());
        }

        return groupList;
    }

    @Override
    public List<String> linkageSecondData(int firstIndex) {
        List<String> groupList = new ArrayList<>();
        // The first entry always gives an empty second wheel, whatever children it has. For
        // example, firstIndex 0 gives [] and firstIndex 1 gives the child names of
        // classifyList[1].
        if (firstIndex == 0) {
            return new ArrayList<>();
        }

        // firstIndex must lie within classifyList, or get throws IndexOutOfBoundsException.
        for (int i = 0; i < classifyList.get(firstIndex).getChild().size(); i++) {
            groupList.add(classifyList.get(firstIndex).getChild().get(i).getChildName());
        }
        return groupList;
    }

    @Override
    public List<?> linkageThirdData(int firstIndex, int secondIndex) {
        return new ArrayList<>();
    }

    /**
     * Returning 0 from every find method maps any default value to the first row.
     */
    @Override
    public int findFirstIndex(Object firstValue) {
        return 0;
    }

    @Override
    public int findSecondIndex(int firstIndex, Object secondValue) {
        return 0;
    }

    @Override
    public int findThirdIndex(int firstIndex, int secondIndex, Object thirdValue) {
        return 0;
    }

    @Override
    public boolean firstLevelVisible() {
        return true;
    }

    @Override
    public boolean thirdLevelVisible() {
        return false;
    }
}
