/*
 * Shows a non-cancelable consent dialog when the view is bound, with the user agreement and
 * privacy policy titles in its text made clickable. Tapping a title cancels the dialog and opens
 * that page in a WebViewDelegate; when this delegate becomes visible again, onSupportVisible shows
 * the same dialog instance again. Agree saves the first-enter flag through LoginHelper and
 * replaces this delegate with LauncherDelegate, while cancel closes the dialog and finishes the
 * host activity.
 */
package com.jm.ec.ui.launcher;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.blankj.utilcode.util.SPUtils;
import com.jm.core.delegates.ZenriRioDelegate;
import com.jm.core.helper.LoginHelper;
import com.jm.core.utils.launcher.ILauncherListener;
import com.jm.ec.R;
import com.jm.ec.app.constant.JConstants;
import com.jm.ec.ui.webview.WebViewDelegate;

import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class RemindLauncherDelegate extends ZenriRioDelegate {

    private static final String SP_IS_FIRST_ENTER_APP = "SP_IS_FIRST_ENTER_APP";

    /**
     * Both %s slots receive the app name in startDialog.
     */
    private final String reminder = "在使用%s产品服务前，请您务必仔细阅读并透彻理解《用户协议》和《隐私政策》，特别是以粗体/粗体下划线标识的条款，您应重点阅读，在确认充分理解并同意后再开始使用。如对本协议或政策内容有任何疑问、意见或建议，您可通过%s提供的各种联系方式与我们联系。";

    private static final String URL_USER_AGREEMENT = JConstants.Companion.getUSER_AGREEMENT_URL();
    private static final String URL_PRIVACY_RULE = JConstants.Companion.getPRIVATE_SECRET_URL();


    private ILauncherListener launcherListener = null;

    /**
     * Kept as a field so the buttons, the link spans and onSupportVisible all act on the one
     * dialog built in startDialog; it stays null until onBindView runs.
     */
    private AlertDialog dialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // launcherListener is set only when the host activity implements ILauncherListener,
        // otherwise it stays null.
        if (activity instanceof ILauncherListener) {
            launcherListener = (ILauncherListener) activity;
        }
    }

    @Override
    public Object setLayout() {
        return R.layout.delegate_remind_launcher;
    }

    @Override
    public void onBindView(@Nullable Bundle savedInstanceState, @NonNull View rootView) {
        startDialog();
    }

    private void startDialog() {
        dialog = new AlertDialog.Builder(getContext()).create();
        dialog.show();
        dialog.setCancelable(false);
        // The custom layout goes on the window after show(), since AlertDialog installs its own
        // content when first shown and would otherwise replace it.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.dialog_ask_for_permission);
            window.setGravity(Gravity.CENTER);
            window.setWindowAnimations(R.style.anim_panel_up_from_bottom);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Dims whatever is behind the dialog to half brightness.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.5f;
            window.setAttributes(params);
            TextView tv1 = window.findViewById(R.id.tv_1);
            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            TextView tvAgree = window.findViewById(R.id.tv_agree);
            tvCancel.setOnClickListener(v -> startFinish());
            tvAgree.setOnClickListener(v -> enterApp());
            String appName = getResources().getString(R.string.app_name);
            String originText = String.format(reminder, appName, appName, appName, appName);
            tv1.setText(originText);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(originText);

            //用户协议
            ClickableSpan clickableUserAgreement = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    getSupportDelegate().start(WebViewDelegate.create("用户协议",URL_USER_AGREEMENT));
                    dialog.cancel();
                    SPUtils.getInstance().put(SP_IS_FIRST_ENTER_APP, true);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#FFDA44"));
                    ds.setUnderlineText(false);
                }
            };

            // The first 《 in the text opens 《用户协议》, which is 6 characters long, so the span covers
            // exactly that title; this holds only while the app name contains no 《.
            int userAgreementStartIndex = originText.indexOf("《");
            int userAgreementEndIndex = userAgreementStartIndex + "《用户协议》".length();
            stringBuilder.setSpan(clickableUserAgreement, userAgreementStartIndex,
                    userAgreementEndIndex, 0);


            ClickableSpan clickablePrivacy = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View widget) {
                    getSupportDelegate().start(WebViewDelegate.create("隐私政策", URL_PRIVACY_RULE));
                    dialog.cancel();
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#FFDA44"));
                    ds.setUnderlineText(false);
                }
            };

            // lastIndexOf finds the second 《, which opens 《隐私政策》; with just two 《 in the template
            // the two spans never overlap.
            int privacyPostStartIndex = originText.lastIndexOf("《");
            int privacyPostEndIndex = privacyPostStartIndex + "《隐私政策》".length();
            stringBuilder.setSpan(clickablePrivacy, privacyPostStartIndex,
                    privacyPostEndIndex, 0);

            // Without LinkMovementMethod the TextView would not pass taps on to the
            // ClickableSpans.
            tv1.setMovementMethod(LinkMovementMethod.getInstance());
            // Replaces the plain text set earlier with the spanned copy.
            tv1.setText(stringBuilder,TextView.BufferType.SPANNABLE);
        }
    }

    private void enterApp() {
        // Consent is recorded before navigating, and startWithPop removes this delegate so back
        // does not return to the consent screen.
        LoginHelper.Companion.saveFirstEnterApp();
        dialog.cancel();
        getSupportDelegate().startWithPop(new LauncherDelegate());
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        //设置默认Fragmentation动画
        return new DefaultHorizontalAnimator();
    }

    private void startFinish() {
        dialog.cancel();
        // Finishing the host activity closes the screen when consent is declined.
        getProxyActivity().finish();
        System.gc();
    }

    @Override
    public void onSupportVisible() {
        super.onSupportVisible();
        translucentStatusBar();
        // After a link tap cancelled the dialog, returning from the web page shows it again so the
        // user still has to agree or decline.
        if (dialog != null) {
            dialog.show();
        }
    }
}
