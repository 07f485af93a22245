/*
 * Timer task that calls the listener's onTimer on each run and cancels itself once the call count
 * passes the limit. With no listener it does nothing and never cancels.
 */
package com.jm.core.utils.timer;

import java.util.TimerTask;

public class BaseTimerTask extends TimerTask {

    private int mCount = 0;
    private int mCurrentCount = 0;
    private ITimerListener mITimerListener = null;

    public BaseTimerTask(ITimerListener listener) {
        this.mITimerListener =listener;
    }

    public BaseTimerTask(ITimerListener listener,int count) {
        this.mITimerListener =listener;
        this.mCount = count;
    }
    @Override
    public void run() {
        if (mITimerListener != null) {
            mITimerListener.onTimer();
            mCurrentCount++;
            // The limit is exceeded after count+1 calls. For example, count 3 fires four times,
            // and the default 0 fires once.
            if(mCurrentCount>mCount){
                System.gc();
                cancel();
            }
        }
    }
}
