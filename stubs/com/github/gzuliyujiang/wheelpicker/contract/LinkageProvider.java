// Stand-in for AndroidPicker's LinkageProvider (com.github.gzuliyujiang.wheelpicker.contract).
package com.github.gzuliyujiang.wheelpicker.contract;

import java.util.List;

/** Data of a three-level linked picker: each level's items depend on the indexes chosen above it. */
public interface LinkageProvider {
    List<?> provideFirstData();

    List<?> linkageSecondData(int firstIndex);

    List<?> linkageThirdData(int firstIndex, int secondIndex);

    int findFirstIndex(Object firstValue);

    int findSecondIndex(int firstIndex, Object secondValue);

    int findThirdIndex(int firstIndex, int secondIndex, Object thirdValue);

    boolean firstLevelVisible();

    boolean thirdLevelVisible();
}
