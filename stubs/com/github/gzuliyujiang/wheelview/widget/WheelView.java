// Stand-in for AndroidPicker's WheelView (com.github.gzuliyujiang.wheelview.widget): a scrollable
// list of the items' texts (TextProvider text, else toString) with a current position that a tap selects.
package com.github.gzuliyujiang.wheelview.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelview.contract.TextProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

public class WheelView extends ScrollView {
    private final LinearLayout rows;
    private List<?> data = new ArrayList<>();
    private int position;
    private float textSize;
    private float selectedTextSize;
    private IntConsumer onSelectedListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float sp = getResources().getDisplayMetrics().scaledDensity;
        textSize = 15 * sp;
        selectedTextSize = 17 * sp;
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows);
    }

    /** Shows the items and selects the first. */
    public void setData(List<?> data) {
        this.data = data == null ? new ArrayList<>() : data;
        position = 0;
        render();
    }

    /** Selects the given position (clamped to the items), without calling the listener. */
    public void setDefaultPosition(int position) {
        this.position = Math.max(0, Math.min(position, data.size() - 1));
        render();
    }

    public int getCurrentPosition() {
        return position;
    }

    /** The selected item, or null when there are none. */
    public Object getCurrentItem() {
        return position < data.size() ? data.get(position) : null;
    }

    public void setTextSize(float px) {
        textSize = px;
        render();
    }

    public void setSelectedTextSize(float px) {
        selectedTextSize = px;
        render();
    }

    /** Called with the new position when a tap selects a row. */
    public void setOnSelectedListener(IntConsumer listener) {
        onSelectedListener = listener;
    }

    private void render() {
        rows.removeAllViews();
        int pad = (int) (textSize / 2);
        for (int i = 0; i < data.size(); i++) {
            Object item = data.get(i);
            TextView row = new TextView(getContext());
            row.setText(item instanceof TextProvider ? ((TextProvider) item).provideText() : String.valueOf(item));
            row.setGravity(Gravity.CENTER);
            row.setPadding(pad, pad, pad, pad);
            boolean selected = i == position;
            row.setTextSize(TypedValue.COMPLEX_UNIT_PX, selected ? selectedTextSize : textSize);
            row.setTextColor(selected ? 0xFF333333 : 0xFFAAAAAA);
            row.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            final int p = i;
            // Only a tap changes the selection in this stub, and scrolling the rows selects
            // nothing, unlike the library's wheel, which selects whichever item its scroll settles
            // on.
            row.setOnClickListener(v -> {
                position = p;
                render();
                if (onSelectedListener != null) onSelectedListener.accept(p);
            });
            rows.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        post(() -> {
            View row = rows.getChildAt(position);
            if (row != null) scrollTo(0, row.getTop() - (getHeight() - row.getHeight()) / 2);
        });
    }
}
