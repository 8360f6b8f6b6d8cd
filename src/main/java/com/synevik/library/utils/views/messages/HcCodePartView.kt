/*
 * Shows a code part as monospace text with 8dp padding on every side. Its colour and background
 * come only from onThemeChanged, which chooses the bubble style from author and isPrivate, so set
 * those before the theme is applied.
 */
package com.synevik.library.utils.views.messages

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import com.synevik.library.utils.extensions.dp
import com.synevik.library.utils.theme_controller.ThemeController

/** A code block in a monospace font on the bubble's code background. */
class HcCodePartView(context: Context) : TextView(context), ThemeController.Listener {

    var author = false
    var isPrivate = false

    /**
     * Reads and writes the TextView's own text, so the getter returns whatever was last set here
     * or through setText.
     */
    var code: String
        get() = text.toString()
        set(value) {
            text = value
        }

    init {
        typeface = Typeface.MONOSPACE
        setPadding(context.dp(8), context.dp(8), context.dp(8), context.dp(8))
    }

    override fun onThemeChanged(themeController: ThemeController) {
        setTextColor(themeController.getBubbleTheme(author, isPrivate).codeColor)
        background = themeController.createBubbleDrawable(author, isPrivate)
    }
}
