// Stand-in for AndroidPicker's OnOptionSelectedListener (com.github.gzuliyujiang.wheelpicker.contract).
package com.github.gzuliyujiang.wheelpicker.contract;

/** Told the position and item a tap selects. */
public interface OnOptionSelectedListener {
    void onOptionSelected(int position, Object item);
}
