// Stand-in for AndroidPicker's OnDatePickedListener (com.github.gzuliyujiang.wheelpicker.contract).
package com.github.gzuliyujiang.wheelpicker.contract;

/** Told the chosen date (month 1-12) when ok is tapped. */
public interface OnDatePickedListener {
    void onDatePicked(int year, int month, int day);
}
