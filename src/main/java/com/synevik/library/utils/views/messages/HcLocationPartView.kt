/*
 * Shows a shared location as one line built from the hc_location string, on a border drawable in
 * the bubble's quote-block colour. Text colour and border follow author and isPrivate each time
 * onThemeChanged runs.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.widget.TextView
import com.synevik.library.R
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.utils.extensions.dp
import com.synevik.library.utils.theme_controller.ThemeController

/** A shared location, shown as its coordinates. */
class HcLocationPartView(context: Context) : TextView(context), ThemeController.Listener {

    var author = false
    var isPrivate = false

    var location: MessageModel.Location? = null
        set(value) {
            field = value
            // Null clears the text. Otherwise the string resource receives latitude first and
            // longitude second.
            text = value?.let { context.getString(R.string.hc_location, it.latitude, it.longitude) }
        }

    init {
        setPadding(context.dp(12), context.dp(12), context.dp(12), context.dp(12))
    }

    override fun onThemeChanged(themeController: ThemeController) {
        val theme = themeController.getBubbleTheme(author, isPrivate)
        setTextColor(theme.textColor)
        background = themeController.createBorderDrawable(theme.quoteBlockColor)
    }
}
