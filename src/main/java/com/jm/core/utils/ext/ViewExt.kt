package com.jm.core.utils.ext

import android.graphics.Typeface
import android.os.SystemClock
import android.view.View
import android.widget.TextView
import com.google.gson.Gson

/** The DIN-style digits font for prices and numbers (assets). */
private const val DIN_FONT = "fonts/DIN-Medium.ttf"

private var dinTypeface: Typeface? = null

/**
 * A click listener that ignores clicks within [interval] ms of the last handled one.
 */
fun View.clickNoRepeat(interval: Long = 500, action: (View) -> Unit) {
    var last: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == null || now - last!! >= interval) {
            last = now
            action(it)
        }
    }
}

@JvmName("setDINTypefaceExt")
fun TextView.setDINTypeface() {
    typeface = dinTypeface ?: Typeface.createFromAsset(context.assets, DIN_FONT).also { dinTypeface = it }
}

fun setDINTypeface(textView: TextView) = textView.setDINTypeface()

fun Any?.toJson(): String = Gson().toJson(this)
