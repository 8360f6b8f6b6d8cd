package com.synevik.library.utils.views.messages

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import com.synevik.library.utils.extensions.setLinkListeners
import com.synevik.library.utils.theme_controller.ThemeController
import com.synevik.library.utils.uri.Link

/**
 * A text (or emoji) part. Links in its text report to the listener; a long press outside them
 * reaches this view's own long-click listener, which wasLongPressRegisteredOnLink tells apart.
 */
class HcTextPartView(context: Context, listener: HcMessageView.Listener?) :
    FrameLayout(context), ThemeController.Listener {

    var author = false
    var isPrivate = false

    /** True when the last long press landed on a link. */
    var wasLongPressRegisteredOnLink = false
        private set

    val textView = TextView(context).apply {
        setOnLongClickListener {
            wasLongPressRegisteredOnLink = false
            this@HcTextPartView.performLongClick()
        }
        setLinkListeners(
            { url -> listener?.onLink(Link(url)) },
            { url ->
                wasLongPressRegisteredOnLink = true
                listener?.onLinkLongClick(Link(url))
            },
            { }
        )
    }

    init {
        addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onThemeChanged(themeController: ThemeController) {
        val theme = themeController.getBubbleTheme(author, isPrivate)
        textView.setTextColor(theme.textColor)
        textView.setLinkTextColor(theme.linkColor)
    }
}
