/*
 * Shows a bottom payment panel and starts an Alipay or WeChat payment for one order. Call
 * create(), then setOrderId, setPayURL and setPayResultListener, and only then beginPayDialog(),
 * because the click handler and both pay methods read those fields when they run. A tap on either
 * option posts the order id and a "pay_from" code to payUrl. The signed data in the reply goes
 * either to PayAsyncTask with the stored activity and listener, or into a WeChat PayReq.
 */
package com.jm.ec.app.pay;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.blankj.utilcode.util.LogUtils;
import com.jm.core.app.ConfigKeys;
import com.jm.core.app.ZenriRio;
import com.jm.core.delegates.ZenriRioDelegate;
import com.jm.core.loader.ZenriRioLoader;
import com.jm.core.net.RestClient;
import com.jm.core.utils.log.JLogger;
import com.jm.core.wechat.JumeiWechat;
import com.jm.ec.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class FastPay implements View.OnClickListener{

    /**
     * Only the Alipay path passes this listener on; weChatPay never reports to it.
     */
    private IAlPayResultListener mIAlPayResultListener = null;
    private Activity mActivity = null;
    private AlertDialog mDialog = null;
    /**
     * Stays empty unless setOrderId is called; onClick passes it to whichever pay method is
     * chosen.
     */
    private String mOrderID = "";

    private String payUrl = "";
    /**
     * Sent as "pay_from": "2" on the Alipay path and "1" on the WeChat path.
     */
    private String alipayType = "2";
    private String wechatPayType = "1";

    //构造函数私有化
    private FastPay(ZenriRioDelegate delegate){
        this.mActivity = delegate.getProxyActivity();
        // The dialog is only created here and stays hidden until beginPayDialog().
        this.mDialog = new AlertDialog.Builder(delegate.getContext()).create();
    }

    public static FastPay create(ZenriRioDelegate delegate){
        return new FastPay(delegate);
    }

    public void beginPayDialog(){
        // The panel layout is set after show(), so the AlertDialog's own layout setup, which runs
        // on first show, cannot replace it.
        mDialog.show();

        final Window window = mDialog.getWindow();
        // If there is no window, no click listeners are attached and neither payment can start.
        if (window != null){
            window.setContentView(R.layout.dialog_pay_panel);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.anim_panel_up_from_bottom);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            final WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Assigning flags outright leaves dim-behind as the only flag on the window.
            params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);

            //支付宝支付
            window.findViewById(R.id.btn_dialog_pay_alpay).setOnClickListener(this);
            // The icon button and its text label start the same payment.
            window.findViewById(R.id.tv_alipy).setOnClickListener(this);
            // 微信支付
            window.findViewById(R.id.btn_dialog_pay_wechat).setOnClickListener(this);
            window.findViewById(R.id.tv_wechat).setOnClickListener(this);
        }
    }

    public FastPay setPayResultListener(IAlPayResultListener listener){
        this.mIAlPayResultListener = listener;
        return this;
    }

    public FastPay setOrderId(String orderId){
        this.mOrderID = orderId;
        return this;
    }

    public FastPay setPayURL(String payurl){
        this.payUrl = payurl;
        return this;
    }

    /**
     * Takes no arguments and only restores the defaults "2" and "1".
     */
    public FastPay setPayType(){
        this.alipayType = "2";
        this.wechatPayType = "1";
        return this;
    }

    // 支付宝支付
    public void alPay(String order_id){
        ZenriRioLoader.stopLoading();
        // Stores the chosen source in the global configurator before the request goes out.
        ZenriRio.getConfigurator().withPaySource(alipayType);

        RestClient.builder()
                .url(payUrl)
                .params("pay_from", alipayType)
                .params("order_id",order_id)
                //请求支付宝加签信息
                .success(response -> {
                    JLogger.e(response);
                    // The "data" string in the server reply is the signed order info that becomes
                    // the task's single argument.
                    String data = JSON.parseObject(response).getString("data");
                    JLogger.d("PAY_SIGN",data);
                    // A new task is built for each payment because an AsyncTask can execute only
                    // once.
                    final PayAsyncTask asyncTask = new PayAsyncTask(mActivity,mIAlPayResultListener);
                    //在线程池中调用支付宝API
                    asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,data);
                })
                .build()
                .post();
    }

    // 微信支付
    public void weChatPay(String order_id){
        ZenriRioLoader.stopLoading();
        //优先注册一下微信
        //weChat api 实例
        final IWXAPI api = JumeiWechat.getInstance().getWXAPI();
        //应用id
        final String appId = ZenriRio.getConfiguration(ConfigKeys.WE_CHAT_APP_ID);
        //将应用Id注册到微信
        api.registerApp(appId);

        // On this path, failure and error are only logged to file, and no listener is told.
        RestClient.builder()
                .url(payUrl)
                .params("pay_from", wechatPayType)
                .params("order_id",order_id)
                //请求微信加签信息
                .success(response -> {
                    //加签成功之后打印返回的数据
                    LogUtils.file("Wechat Pay:\n" + response);
                    JLogger.e(response);
                    Log.d("weChatPay", "weChatPay: " + response);
                    JSONObject result = JSON.parseObject(response);
                    JSONObject data = result.getJSONObject("data");
                    //这里的数据需要根据服务端返回的数据的key
                    final String prepay_id = data.getString("prepayid");
                    final String partnerid = data.getString("partnerid");
                    final String packageValue = data.getString("package");
                    final String timestamp = data.getString("timestamp");
                    final String nonce_str = data.getString("noncestr");
                    final String sign = data.getString("sign");
                    final PayReq payReq = new PayReq();
                    // The app id comes from local configuration, not from the server reply.
                    payReq.appId = appId;
                    payReq.prepayId = prepay_id;
                    payReq.partnerId = partnerid;
                    payReq.packageValue = packageValue;
                    payReq.timeStamp = timestamp;
                    payReq.nonceStr = nonce_str;
                    payReq.sign = sign;
                    // Hands the request to the WeChat app; its result does not come back through
                    // this class.
                    api.sendReq(payReq);
                })
                .failure(() -> LogUtils.file("Wechat Pay Failure"))
                .error((code, msg) -> {
                    LogUtils.file("Wechat Pay Error: " + msg);

                })
                .build()
                .post();
    }

    @Override
    public void onClick(View v) {
        // An if/else chain is used because R ids in a library module are not compile-time
        // constants, so a switch cannot use them.
        final int id = v.getId();
        if (id == R.id.btn_dialog_pay_alpay || id == R.id.tv_alipy) {
            alPay(mOrderID);
            // The request runs asynchronously, so the panel closes without waiting for the server.
            mDialog.cancel();
        } else if (id == R.id.btn_dialog_pay_wechat || id == R.id.tv_wechat) {
            weChatPay(mOrderID);
            mDialog.cancel();
        }
    }
}
