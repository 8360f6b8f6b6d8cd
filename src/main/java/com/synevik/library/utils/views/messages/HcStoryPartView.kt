/*
 * Shows a referenced story as text formatted from hc_story with the story's type, on a border in
 * the bubble's quote-block colour. Colours depend on author and isPrivate and are refreshed only
 * when onThemeChanged runs.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.widget.TextView
import com.synevik.library.R
import com.synevik.library.utils.extensions.dp
import com.synevik.library.utils.theme_controller.ThemeController

/** A story the message refers to, shown by its type. */
class HcStoryPartView(context: Context) : TextView(context), ThemeController.Listener {

    var author = false
    var isPrivate = false
    var textListener: HcMessageView.Listener? = null

    init {
        setPadding(context.dp(12), context.dp(12), context.dp(12), context.dp(12))
    }

    /**
     * The type goes into the format unchanged.
     */
    fun setStory(type: String) {
        text = context.getString(R.string.hc_story, type)
    }

    override fun onThemeChanged(themeController: ThemeController) {
        val theme = themeController.getBubbleTheme(author, isPrivate)
        setTextColor(theme.textColor)
        background = themeController.createBorderDrawable(theme.quoteBlockColor)
    }
}
