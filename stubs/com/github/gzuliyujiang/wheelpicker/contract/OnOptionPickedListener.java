// Stand-in for AndroidPicker's OnOptionPickedListener (com.github.gzuliyujiang.wheelpicker.contract).
package com.github.gzuliyujiang.wheelpicker.contract;

/** Told the chosen position and item when ok is tapped. */
public interface OnOptionPickedListener {
    void onOptionPicked(int position, Object item);
}
