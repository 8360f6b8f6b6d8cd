package com.synevik.library.utils.views.messages

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.synevik.library.R
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.utils.extensions.dp
import com.synevik.library.utils.theme_controller.ThemeController

/**
 * A block quote: a vertical bar in the bubble's block-quote colour beside a nested HcMessageView
 * that renders the quoted parts (quotes inside quotes nest the same way).
 */
class HcQuotePartView(context: Context) : LinearLayout(context), ThemeController.Listener {

    private val bar = View(context).apply { setBackgroundColor(Color.GRAY) }

    // Inflated so that the nested view reads its text sizes from the styled attributes
    private val message = (LayoutInflater.from(context)
        .inflate(R.layout.hc_view_message, this, false) as HcMessageView)
        .apply { setPadding(context.dp(8), 0, 0, 0) }

    var author by message::author
    var isPrivate by message::isPrivate
    var textListener by message::textListener

    init {
        orientation = HORIZONTAL
        addView(bar, LayoutParams(context.dp(3), LayoutParams.MATCH_PARENT))
        addView(message)
    }

    fun renderParts(parts: List<MessagePart>, cid: String) = message.renderParts(parts, cid)

    override fun onThemeChanged(themeController: ThemeController) {
        bar.setBackgroundColor(themeController.getBubbleTheme(author, isPrivate).quoteBlockColor)
        message.onThemeChanged(themeController)
    }
}
