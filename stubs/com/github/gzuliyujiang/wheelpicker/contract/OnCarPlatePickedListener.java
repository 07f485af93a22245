// Stand-in for AndroidPicker's OnCarPlatePickedListener (com.github.gzuliyujiang.wheelpicker.contract).
package com.github.gzuliyujiang.wheelpicker.contract;

/** Told the two picked values as strings. */
public interface OnCarPlatePickedListener {
    void onCarNumberPicked(String province, String letter);
}
