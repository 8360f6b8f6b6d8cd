/*
 * Shows a file attachment as one TextView. setFile puts the file's name in the text.
 * onThemeChanged adds a tinted file icon at the start and sets the text colour and background for
 * the author and isPrivate pair. The icon appears only once a theme has been applied, and a later
 * change to author or isPrivate shows only on the next theme call.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.net.Uri
import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.synevik.library.R
import com.synevik.library.utils.extensions.dp
import com.synevik.library.utils.theme_controller.ThemeController

/** A file attachment: a file icon and the file's name. */
class HcFilePartView(context: Context) : TextView(context), ThemeController.Listener {

    var author = false
    var isPrivate = false
    private var innerListener: HcMessageView.InnerListener? = null

    init {
        gravity = Gravity.CENTER_VERTICAL
        compoundDrawablePadding = context.dp(8)
        setPadding(context.dp(8), context.dp(8), context.dp(8), context.dp(8))
    }

    fun setInnerListener(listener: HcMessageView.InnerListener) {
        innerListener = listener
    }

    /** Shows the last path segment of the file's url. */
    fun setFile(file: String, cid: String) {
        text = Uri.parse(file).lastPathSegment ?: file
    }

    override fun onThemeChanged(themeController: ThemeController) {
        // mutate() gives this view its own drawable state, so tinting the icon leaves other users
        // of the same resource untouched.
        val icon = ContextCompat.getDrawable(context, R.drawable.ic_hc_file)?.mutate()
        icon?.setTint(themeController.getFileIconColor(author, isPrivate))
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
        setTextColor(themeController.getFileTextColor(author, isPrivate))
        background = themeController.createFileBackgroundDrawable(author, isPrivate)
    }
}
