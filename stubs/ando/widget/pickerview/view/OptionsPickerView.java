// Stand-in for ando pickerview's OptionsPickerView (ando.widget.pickerview.view): a bottom dialog with
// two linked columns (the second shows the list belonging to the first column's selection); ok calls
// onOptionsSelect with both positions. Built on the AndroidPicker stand-in's dialog and wheel.
package ando.widget.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import ando.widget.pickerview.listener.OnOptionsSelectListener;
import ando.widget.wheelview.IPickerViewData;

import com.github.gzuliyujiang.dialog.ModalDialog;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView extends ModalDialog {
    private final OnOptionsSelectListener listener;
    private WheelView firstWheel;
    private WheelView secondWheel;
    private List<? extends List<?>> options2;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        super((Activity) context);
        this.listener = listener;
    }

    @Override
    protected View createBodyView() {
        LinearLayout body = new LinearLayout(activity);
        int height = (int) (200 * activity.getResources().getDisplayMetrics().density);
        firstWheel = new WheelView(activity);
        secondWheel = new WheelView(activity);
        body.addView(firstWheel, new LinearLayout.LayoutParams(0, height, 1));
        body.addView(secondWheel, new LinearLayout.LayoutParams(0, height, 1));
        firstWheel.setOnSelectedListener(p -> secondWheel.setData(texts(p < options2.size() ? options2.get(p) : null)));
        return body;
    }

    /** options2 holds one list per entry of options1. */
    public void setPicker(List<?> options1, List<? extends List<?>> options2) {
        this.options2 = options2;
        firstWheel.setData(texts(options1));
        secondWheel.setData(texts(options2.isEmpty() ? null : options2.get(0)));
    }

    private static List<String> texts(List<?> items) {
        List<String> texts = new ArrayList<>();
        if (items != null) {
            for (Object item : items) {
                texts.add(item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item));
            }
        }
        return texts;
    }

    @Override
    protected void onOk() {
        listener.onOptionsSelect(firstWheel.getCurrentPosition(), secondWheel.getCurrentPosition(), 0, getOkView());
    }
}
