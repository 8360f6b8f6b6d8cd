package com.synevik.library.utils.extensions

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Adds [fragment] on top, on the back stack, so a back press removes it. */
internal fun FragmentManager.addFragment(containerId: Int, fragment: Fragment, tag: String, enterAnim: Int, exitAnim: Int) {
    beginTransaction()
        .setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim)
        .add(containerId, fragment, tag)
        .addToBackStack(tag)
        .commit()
}

/** Shows [fragment] in place of what the container held; returns it. */
internal fun FragmentManager.replaceFragment(containerId: Int, fragment: Fragment, tag: String, enterAnim: Int, exitAnim: Int): Fragment {
    beginTransaction()
        .setCustomAnimations(enterAnim, exitAnim)
        .replace(containerId, fragment, tag)
        .commitNow()
    return fragment
}

internal fun FragmentManager.removeFragment(fragment: Fragment, enterAnim: Int, exitAnim: Int) {
    beginTransaction()
        .setCustomAnimations(enterAnim, exitAnim)
        .remove(fragment)
        .commit()
}

internal fun FragmentManager.getFragmentByTag(tag: String): Fragment? = findFragmentByTag(tag)

/** The tag of the fragment added last. */
internal fun FragmentManager.getCurrentFragmentTag(): String? = fragments.lastOrNull()?.tag
