// Stand-in for AndroidPicker's OnLinkagePickedListener (com.github.gzuliyujiang.wheelpicker.contract).
package com.github.gzuliyujiang.wheelpicker.contract;

/** Told the chosen first, second and third items when ok is tapped. */
public interface OnLinkagePickedListener {
    void onLinkagePicked(Object first, Object second, Object third);
}
