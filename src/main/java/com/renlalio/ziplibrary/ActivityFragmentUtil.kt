/*
 * Switches which fragment is visible in a container, through an activity's support fragment
 * manager or a fragment's child manager: each listed fragment the manager already holds, other
 * than the target, is hidden, then the target is shown, being added to the container first if not
 * yet held.
 */
package com.renlalio.ziplibrary

import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

fun AppCompatActivity.showFragment(f: Fragment, fragments: List<Fragment>, container: ViewGroup) {
    val transaction = supportFragmentManager.beginTransaction()
    fragments.forEach {
        if (supportFragmentManager.fragments.contains(it) && it != f) {
            transaction.hide(it)
        }
    }
    if (supportFragmentManager.fragments.contains(f)) {
        transaction.attach(f).show(f)
    } else {
        transaction.add(container.id, f)
            .show(f)
    }
    // commitNow applies the transaction synchronously, so the target is in the manager when the
    // call returns.
    transaction.commitNow()
}

fun Fragment.showFragment(f: Fragment, fragments: List<Fragment>, container: ViewGroup) {
    val transaction = childFragmentManager.beginTransaction()
    fragments.forEach {
        if (childFragmentManager.fragments.contains(it) && it != f) {
            transaction.hide(it)
        }
    }
    if (childFragmentManager.fragments.contains(f)) {
        transaction.attach(f).show(f)
    } else {
        transaction.add(container.id, f).show(f)
    }
    // Same as the activity version, but on the child manager.
    transaction.commitNow()
}
