/*
 * onTouchEvent consumes every event and tracks raw screen coordinates. A down records the start
 * point, and moves past the touch slop turn on dragging and shift the view. An up then either
 * animates the view to an edge through snapToEdge or calls performClick.
 */
package com.jm.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A floating image button that can be dragged around its parent and snaps to the nearer side
 * edge when let go. A touch that does not move is a click.
 */
public class AttachButton extends AppCompatImageView {

    private float mLastX, mLastY, mDownX, mDownY;
    private boolean mDragged;

    public AttachButton(Context context) {
        this(context, null);
    }

    public AttachButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final float x = event.getRawX(), y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDownY = mLastY = y;
                mDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // Slop is checked per axis from the down point. Once set, mDragged stays true
                // until the next down, so a drag that returns to its start is still not a click.
                if (Math.abs(x - mDownX) > slop || Math.abs(y - mDownY) > slop) mDragged = true;
                if (mDragged && getParent() instanceof View) {
                    final View parent = (View) getParent();
                    // Each move applies only the delta since the last event, and mLastX updates
                    // even before dragging starts. So the distance covered inside the slop is
                    // never applied to the view.
                    setX(clamp(getX() + x - mLastX, parent.getWidth() - getWidth()));
                    setY(clamp(getY() + y - mLastY, parent.getHeight() - getHeight()));
                }
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (mDragged) {
                    snapToEdge();
                } else {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private static float clamp(float value, float max) {
        // The inner max(0, max) pins a view larger than its parent at 0 instead of giving a
        // negative range.
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }

    private void snapToEdge() {
        if (!(getParent() instanceof View)) return;
        final int parentWidth = ((View) getParent()).getWidth();
        // The button's centre picks the side. With parentWidth 1080 and width 120, a centre at 500
        // goes to 0 and one at 600 goes to 960, reached over 200 ms.
        final float target = getX() + getWidth() / 2f < parentWidth / 2f ? 0 : parentWidth - getWidth();
        final ValueAnimator animator = ValueAnimator.ofFloat(getX(), target).setDuration(200);
        animator.addUpdateListener(a -> setX((float) a.getAnimatedValue()));
        animator.start();
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
