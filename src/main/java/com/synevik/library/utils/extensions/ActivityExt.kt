/*
 * Activity helpers that set the window's status and navigation bar colours, and open the branding
 * link string resource with an ACTION_VIEW intent.
 */
package com.synevik.library.utils.extensions

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.synevik.library.R

fun Activity.setStatusBarColor(color: Int) {
    window.statusBarColor = color
}

fun Activity.setNavigationBarColor(color: Int) {
    window.navigationBarColor = color
}

/** Opens hc_branding_url in a browser. */
fun Activity.openBrandingPage() {
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.hc_branding_url))))
}
