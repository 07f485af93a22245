package com.jm.core.delegates;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ToastUtils;
import com.gyf.immersionbar.ImmersionBar;
import com.jm.core.activities.ProxyActivity;
import com.jm.core.app.ConfigKeys;
import com.jm.core.app.ZenriRio;
import com.jm.core.net.RestClient;

/**
 * The base of every screen: status bar helpers, the host activity and parent delegate, and the
 * bank (CMBC) pay page.
 */
public abstract class ZenriRioDelegate extends BaseDelegate {

    /** The bank's unified order, under the web host (the app's root URL). */
    private static final String CMBC_PAY_PATH = "/cmbc/unified-order";

    /** Pads the given status bar view to the status bar height, with dark status bar text. */
    public void changeStatusBar(View statusBarView) {
        ImmersionBar.with(this).statusBarView(statusBarView).statusBarDarkFont(true).init();
    }

    public void translucentStatusBar() {
        ImmersionBar.with(this).transparentStatusBar().statusBarDarkFont(true).init();
    }

    public ProxyActivity getProxyActivity() {
        return (ProxyActivity) getActivity();
    }

    /** The delegate this one is a child of (e.g. the tab host of a tab), or null. */
    public ZenriRioDelegate getParentDelegate() {
        return (ZenriRioDelegate) getParentFragment();
    }

    public void showErrorMsg() {
        ToastUtils.showShort("网络异常，请稍后重试");
    }

    /** Opens the bank's WeChat pay page for the order, outside the app. */
    public void startWeAction(String orderNumber) {
        startBankPay(orderNumber, "wx");
    }

    /** Opens the bank's Alipay pay page for the order, outside the app. */
    public void startAliAction(String orderNumber) {
        startBankPay(orderNumber, "ali");
    }

    private void startBankPay(String orderNumber, String type) {
        RestClient.builder()
                .url(ZenriRio.<String>getConfiguration(ConfigKeys.WEB_HOST) + CMBC_PAY_PATH)
                .params("order_number", orderNumber)
                .params("type", type)
                .loader(getContext())
                .success(response -> {
                    final String payUrl = JSON.parseObject(response).getString("data");
                    if (payUrl != null && payUrl.startsWith("http")) {
                        goToWebChrome(payUrl);
                    } else {
                        showErrorMsg();
                    }
                })
                .failure(this::showErrorMsg)
                .error((code, msg) -> showErrorMsg())
                .build()
                .post();
    }

    /** Opens the URL in the browser. */
    public void goToWebChrome(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
