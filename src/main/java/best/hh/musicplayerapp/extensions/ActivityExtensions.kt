/*
 * Activity helpers that run fragment transactions on the support fragment manager and pass
 * visibility tracking to the BestApp application object. The transaction helpers do nothing unless
 * the activity is an AppCompatActivity. They commit while allowing state loss, so they still run
 * after state is saved, though the change may then be lost.
 */
package best.hh.musicplayerapp.extensions

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import best.hh.musicplayerapp.BestApp
import best.hh.musicplayerapp.R

@Volatile
var isMusicPlayerFragmentAdded = false

@Synchronized
fun Activity.addFragment(id: Int = R.id.container, fragment: Fragment, tag: String? = null, addToBackStack: Boolean = true) {
    if (fragment.isAdded) {
        return
    }
    (this as? AppCompatActivity)?.supportFragmentManager?.beginTransaction()?.apply {
        add(id, fragment, tag)
        setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
        if (addToBackStack) {
            addToBackStack(null)
        }
        commitAllowingStateLoss()
    }

}

/**
 * Unlike addFragment, this swaps out whatever is in the container, has no isAdded check, and adds
 * no back stack entry by default.
 */
fun Activity.replaceFragment(id: Int = R.id.container, fragment: Fragment, tag: String? = null, addToBackStack: Boolean = false) {
    (this as? AppCompatActivity)?.supportFragmentManager?.beginTransaction()?.apply {
        replace(id, fragment, tag)
        if (addToBackStack) {
            addToBackStack(null)

        }
        commitAllowingStateLoss()
    }
}

@Synchronized
fun Activity.attachFragment(fragment: Fragment) {
    (this as? AppCompatActivity)?.apply {
        if (fragment.isAdded) {
            return
        }
        supportFragmentManager.beginTransaction().apply {
            attach(fragment)
            commitAllowingStateLoss()
        }
    }
}

fun Activity.detachFragment(fragment: Fragment) {
    (this as? AppCompatActivity)?.supportFragmentManager?.beginTransaction()?.apply {
        detach(fragment)
        commitAllowingStateLoss()
    }
}

/**
 * The cast throws ClassCastException if the application class is not BestApp.
 */
fun Activity.isActivityVisible(): Boolean {
    return (application as BestApp).activityVisible
}

fun Activity.activityResumed() {
    (application as BestApp).activityResumed()
}

fun Activity.activityPaused() {
    (application as BestApp).activityPaused()
}
