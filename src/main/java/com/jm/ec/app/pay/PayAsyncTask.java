/*
 * Run it with the order string as the first parameter. doInBackground calls PayTask.payV2 on a
 * worker thread. Back on the main thread, onPostExecute logs the status and calls exactly one
 * listener method.
 */
package com.jm.ec.app.pay;

import android.app.Activity;
import android.os.AsyncTask;

import com.alipay.sdk.app.PayTask;
import com.jm.core.utils.log.JLogger;

import java.util.Map;

/**
 * Runs Alipay's pay call with the signed order string off the main thread and maps its
 * resultStatus onto the listener: 9000 success, 8000 paying, 6001 cancel, 6002 connect error,
 * anything else (4000 and the rest) fail.
 */
public class PayAsyncTask extends AsyncTask<String, Void, String> {

    private static final String AL_PAY_STATUS_SUCCESS = "9000";
    private static final String AL_PAY_STATUS_PAYING = "8000";
    private static final String AL_PAY_STATUS_CANCEL = "6001";
    private static final String AL_PAY_STATUS_CONNECT_ERROR = "6002";

    private final Activity activity;
    private final IAlPayResultListener listener;

    public PayAsyncTask(Activity activity, IAlPayResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // The second argument true asks the SDK to show its loading dialog. Only the resultStatus
        // entry of the returned map is kept; the other entries are dropped.
        final Map<String, String> result = new PayTask(activity).payV2(params[0], true);
        return result.get("resultStatus");
    }

    @Override
    protected void onPostExecute(String resultStatus) {
        super.onPostExecute(resultStatus);
        JLogger.d("AL_PAY_RESULT", resultStatus);
        // The constant comes first in each equals call. So a null status, such as from a map
        // without resultStatus, falls through to onPayFail instead of throwing.
        if (AL_PAY_STATUS_SUCCESS.equals(resultStatus)) {
            listener.onPaySuccess();
        } else if (AL_PAY_STATUS_PAYING.equals(resultStatus)) {
            listener.onPaying();
        } else if (AL_PAY_STATUS_CANCEL.equals(resultStatus)) {
            listener.onPayCancel();
        } else if (AL_PAY_STATUS_CONNECT_ERROR.equals(resultStatus)) {
            listener.onPayConnectError();
        } else {
            listener.onPayFail();
        }
    }
}
