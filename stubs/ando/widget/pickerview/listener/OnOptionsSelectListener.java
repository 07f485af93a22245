// Stand-in for ando pickerview's OnOptionsSelectListener (ando.widget.pickerview.listener).
package ando.widget.pickerview.listener;

import android.view.View;

/** Told the selected position of each column (0 for a missing column) when ok is tapped. */
public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
