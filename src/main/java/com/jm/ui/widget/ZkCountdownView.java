/*
 * start cancels any running timer through stop and shows the starting time at once. For a positive
 * duration it then runs a CountDownTimer with one-second ticks that rewrites the text through
 * show. Detaching from the window stops the timer.
 */
package com.jm.ui.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * A countdown shown as hh:mm:ss; {@link #start(long)} counts the given milliseconds down to
 * 00:00:00 and stops there.
 */
public class ZkCountdownView extends AppCompatTextView {

    private CountDownTimer mTimer;

    public ZkCountdownView(Context context) {
        this(context, null);
    }

    public ZkCountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long millisInFuture) {
        stop();
        show(Math.max(0, millisInFuture));
        if (millisInFuture <= 0) return;
        mTimer = new CountDownTimer(millisInFuture, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                show(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                show(0);
            }
        }.start();
    }

    public void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    private void show(long millis) {
        // Seconds round up, so 1500 ms shows 00:00:02 and only 0 ms shows 00:00:00. Hours do not
        // wrap, so 100 hours shows 100:00:00.
        final long seconds = (millis + 999) / 1000;
        setText(String.format(Locale.ROOT, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }
}
