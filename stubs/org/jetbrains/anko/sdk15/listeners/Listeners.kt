// Stand-in for Anko sdk15 listeners (org.jetbrains.anko.sdk15.listeners, not served): View.onClick.
package org.jetbrains.anko.sdk15.listeners

import android.view.View

fun View.onClick(l: (v: View?) -> Unit) = setOnClickListener { l(it) }
