package best.hh.musicplayerapp.extensions

import androidx.fragment.app.Fragment

/**
 * The string argument under [key], or "" when it is absent.
 */
fun Fragment.argumentOrEmpty(key: String): String = arguments?.getString(key) ?: ""
