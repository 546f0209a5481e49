/*
 * Null-tolerant helpers for short toasts, drawable lookup and typed system-service access.
 */
package best.hh.musicplayerapp.extensions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Keeps the last toast so the next call cancels it, which leaves at most one toast from these
 * helpers on screen at a time.
 */
private var currentToast: Toast? = null

fun Context?.toast(message: String) {
    if (this == null) return
    currentToast?.cancel()
    currentToast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply {
        show()
    }
}

/**
 * Same as the String overload, but takes a string resource id.
 */
fun Context?.toast(message: Int) {
    if (this == null) return
    currentToast?.cancel()
    currentToast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply {
        show()
    }
}

fun Fragment.drawable(@DrawableRes res: Int): Drawable? {
    return this.activity?.drawable(res)
}

fun Activity?.drawable(@DrawableRes res: Int): Drawable? {
    if (this == null) return null
    return ContextCompat.getDrawable(this, res)
}

/**
 * This is an unchecked cast, so a wrong T fails where the result is used, not here.
 */
fun <T> Context.systemService(name: String): T = getSystemService(name) as T
