// Stand-in for AndroidPicker's calendar range listener (com.github.gzuliyujiang.calendarpicker).
package com.github.gzuliyujiang.calendarpicker;

import java.util.Date;

/** Told the chosen first and last day (each at midnight) when ok is tapped. */
public interface OnRangeDatePickListener {
    void onRangeDatePicked(Date startDate, Date endDate);
}
