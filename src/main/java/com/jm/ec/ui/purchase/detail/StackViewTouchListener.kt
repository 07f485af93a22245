package com.jm.ec.ui.purchase.detail

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

/**
 * Lets the user drag the floating view inside its parent. A touch that moves less than the touch
 * slop is left to the view, so its click still works; a drag swallows the click.
 */
class StackViewTouchListener : View.OnTouchListener {
    private var downX = 0f
    private var downY = 0f
    private var startTranslationX = 0f
    private var startTranslationY = 0f
    private var dragging = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                startTranslationX = v.translationX
                startTranslationY = v.translationY
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                val slop = ViewConfiguration.get(v.context).scaledTouchSlop
                if (!dragging && dx * dx + dy * dy > slop * slop) {
                    dragging = true
                    v.isPressed = false
                }
                if (dragging) {
                    val parent = v.parent as View
                    // Keep the whole view inside the parent.
                    val x = (v.left + startTranslationX + dx).coerceIn(0f, (parent.width - v.width).toFloat().coerceAtLeast(0f))
                    val y = (v.top + startTranslationY + dy).coerceIn(0f, (parent.height - v.height).toFloat().coerceAtLeast(0f))
                    v.translationX = x - v.left
                    v.translationY = y - v.top
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    v.isPressed = false
                    return true
                }
            }
        }
        return false
    }
}
