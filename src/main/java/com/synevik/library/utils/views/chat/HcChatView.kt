/*
 * A frame layout with a close control pinned to its top-end corner, hidden until
 * setNavigationEnabled(true) is called. Tapping it walks the context's wrapper chain to the first
 * Activity and finishes it; if no Activity is found, nothing happens. onFinishInflate raises the
 * control above the XML children. applyTheme paints the background from the chat area theme and
 * gives the control a contrasting text colour.
 */
package com.synevik.library.utils.views.chat

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.synevik.library.utils.extensions.dp
import com.synevik.library.utils.theme_controller.ThemeController

/** Hosts the activity's fragment containers; a close control on top finishes the Activity. */
class HcChatView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    val closeButton = TextView(context).apply {
        tag = "chat_close"
        text = "✕"
        textSize = 20f
        val padding = context.dp(12)
        setPadding(padding, padding, padding, padding)
        isVisible = false
        setOnClickListener {
            // The sequence ends when a context is not a ContextWrapper, because the cast then
            // yields null, so the walk stops at the base context.
            generateSequence(context) { (it as? ContextWrapper)?.baseContext }
                .filterIsInstance<Activity>().firstOrNull()?.finish()
        }
    }

    init {
        addView(closeButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END))
    }

    /** The XML children come after init; keep the close control on top of them. */
    override fun onFinishInflate() {
        super.onFinishInflate()
        closeButton.bringToFront()
    }

    fun applyTheme(themeController: ThemeController) {
        val background = themeController.theme.chatArea.backgroundColor
        setBackgroundColor(background)
        closeButton.setTextColor(themeController.getContrastColor(background))
    }

    fun setNavigationEnabled(enabled: Boolean) {
        closeButton.isVisible = enabled
    }
}
