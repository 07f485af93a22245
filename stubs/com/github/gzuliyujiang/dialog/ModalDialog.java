// Stand-in for AndroidPicker's bottom dialog base (com.github.gzuliyujiang.dialog): a dialog at the
// bottom of the screen with cancel / title / ok views, a top line and a body the subclass builds.
package com.github.gzuliyujiang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class ModalDialog extends Dialog {
    protected Activity activity;
    private final TextView cancelView;
    private final TextView titleView;
    private final TextView okView;
    private final View topLineView;

    public ModalDialog(Activity activity) {
        this(activity, 0);
    }

    /** Builds the views at once (calling createBodyView), so callers can style them before show(). */
    public ModalDialog(Activity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = activity.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout header = new LinearLayout(activity);
        header.setGravity(Gravity.CENTER_VERTICAL);
        cancelView = headerText("取消", dp);
        titleView = headerText("", dp);
        okView = headerText("确定", dp);
        header.addView(cancelView);
        header.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        header.addView(okView);
        topLineView = new View(activity);
        topLineView.setBackgroundColor(0xFFEEEEEE);
        root.addView(header, ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * dp));
        root.addView(topLineView, ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) dp));
        root.addView(createBodyView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
        cancelView.setOnClickListener(v -> dismiss());
        okView.setOnClickListener(v -> {
            onOk();
            dismiss();
        });
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (!enableMaskView()) window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private TextView headerText(String text, float dp) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding((int) (16 * dp), 0, (int) (16 * dp), 0);
        return view;
    }

    /** Whether the screen behind the dialog is dimmed. */
    protected boolean enableMaskView() {
        return true;
    }

    /** The dialog body; called once from the constructor. */
    protected abstract View createBodyView();

    /** Called when ok is tapped, before the dialog closes. */
    protected abstract void onOk();

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getOkView() {
        return okView;
    }

    public TextView getCancelView() {
        return cancelView;
    }

    public View getTopLineView() {
        return topLineView;
    }
}
