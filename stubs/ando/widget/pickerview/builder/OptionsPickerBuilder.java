// Stand-in for ando pickerview's OptionsPickerBuilder (ando.widget.pickerview.builder).
package ando.widget.pickerview.builder;

import android.content.Context;
import android.util.TypedValue;

import ando.widget.pickerview.listener.OnOptionsSelectListener;
import ando.widget.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private String titleText = "";
    private int titleSize;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    /** In sp. */
    public OptionsPickerBuilder setTitleSize(int titleSize) {
        this.titleSize = titleSize;
        return this;
    }

    /** Accepted; the stand-in's rows keep their own spacing. */
    public OptionsPickerBuilder setLineSpacingMultiplier(float lineSpacingMultiplier) {
        // The multiplier is ignored here, whereas the pickerview library applies it to its wheels
        // as the row line spacing.
        return this;
    }

    public OptionsPickerView build() {
        OptionsPickerView view = new OptionsPickerView(context, listener);
        view.setTitle(titleText);
        if (titleSize > 0) view.getTitleView().setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
        return view;
    }
}
