// Stand-in for Anko (org.jetbrains.anko, not served): the View/TextView helpers this app calls.
package org.jetbrains.anko

import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener { l(it) }

/**
 * Readable here (ColorDrawable colour, else 0), whereas Anko's getter throws.
 */
var View.backgroundColor: Int
    get() = (background as? ColorDrawable)?.color ?: 0
    set(value) = setBackgroundColor(value)

var View.backgroundDrawable: Drawable?
    get() = background
    set(value) { background = value }

var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

inline fun <reified T : View> View.find(id: Int): T = findViewById(id)
