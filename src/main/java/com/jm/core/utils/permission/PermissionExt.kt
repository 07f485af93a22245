/*
 * Checks and requests runtime permissions from a fragment. askPermission filters out the granted
 * ones and runs accept at once when none are left. Otherwise it adds a headless PermissionFragment
 * that requests the rest and reports through accept or deny, optionally behind a rationale dialog.
 */
package com.jm.core.utils.permission

import android.app.AlertDialog
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Runs [accept] when all [permissions] are granted, asking the user for those that are not. With
 * [rational] a dialog first explains why ([customRationalHint]); declining it, or denying a
 * permission, runs [deny].
 */
fun Fragment.askPermission(
    permissions: Array<String>,
    accept: () -> Unit,
    deny: (() -> Unit)?,
    rational: Boolean,
    customRationalHint: String
) {
    val missing = permissions.filter {
        ContextCompat.checkSelfPermission(requireContext(), it) != PackageManager.PERMISSION_GRANTED
    }
    // Nothing is missing, so accept runs synchronously and no fragment or dialog is created.
    if (missing.isEmpty()) {
        accept()
        return
    }
    // Only the missing permissions are requested, and the callbacks are set on the fragment before
    // the transaction adds it.
    val request = {
        val asker = PermissionFragment()
        asker.permissions = missing.toTypedArray()
        asker.accept = accept
        asker.deny = deny
        childFragmentManager.beginTransaction().add(asker, PermissionFragment::class.java.name).commitAllowingStateLoss()
    }
    if (rational) {
        AlertDialog.Builder(requireContext())
            .setMessage(customRationalHint)
            .setPositiveButton("去允许") { _, _ -> request() }
            .setNegativeButton("取消") { _, _ -> deny?.invoke() }
            .show()
    } else {
        request()
    }
}

/**
 * Single-permission form; by default it has no deny callback and no rationale dialog.
 */
fun Fragment.askPermission(
    permission: String,
    accept: () -> Unit,
    deny: (() -> Unit)? = null,
    rational: Boolean = false,
    customRationalHint: String = ""
) = askPermission(arrayOf(permission), accept, deny, rational, customRationalHint)

/** A view-less fragment that asks for the permissions once and reports the user's answer. */
class PermissionFragment : Fragment() {
    var permissions: Array<String> = emptyArray()
    var accept: (() -> Unit)? = null
    var deny: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment restored from saved state does not ask again.
        if (savedInstanceState == null) {
            @Suppress("DEPRECATION")
            requestPermissions(permissions, 1)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result, as when the request is interrupted, counts as denied, and any single
        // denial runs deny.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            accept?.invoke()
        } else {
            deny?.invoke()
        }
        // Removes itself after answering.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
