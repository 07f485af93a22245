/*
 * A Dialog that hides the soft keyboard on dismiss when an EditText has focus, so the keyboard
 * does not stay up after the dialog closes. mContext keeps the constructor's context for looking
 * up the InputMethodManager.
 */
package com.jm.ec.app.helper;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class TouchHideKeyBoardDialog extends Dialog {
    Context mContext;

    public TouchHideKeyBoardDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public TouchHideKeyBoardDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    protected TouchHideKeyBoardDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }


    @Override
    public void dismiss() {

        // The keyboard is hidden before super.dismiss(), while the focused view's window token is
        // still valid.
        if (this.getCurrentFocus() instanceof EditText) {

            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (this.getCurrentFocus() != null) {
                // Flag 0 asks for no special hide conditions.
                imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
            }
        }


        super.dismiss();

    }


}
