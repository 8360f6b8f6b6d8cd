/*
 * Builds the chat toolbar in code as one horizontal row: the back label, then a weighted column
 * holding title, agent/unread info and a typing line, then a status dot, status text and the close
 * label. Every child is a TextView tagged with a fixed string, and tests find them by that tag.
 * Callers push state through the setters, and the typing line hides itself through a delayed
 * runnable. Colours come from applyTheme, except the status dot, which setTeamOnline colours.
 */
package com.synevik.library.utils.views.toolbar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.synevik.library.R
import com.synevik.library.utils.extensions.dp
import com.synevik.library.utils.theme_controller.ThemeController

/** Chat toolbar: back, title with agents/unread info and typing line, team status, close. */
class HcToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    var onBack: (() -> Unit)? = null
    var onClose: (() -> Unit)? = null

    /**
     * Every label starts with 8dp padding. The title, info, typing and status labels reset it to
     * zero so they sit tight in their column or beside the dot.
     */
    private fun label(tag: String, size: Float, glyph: String = "") = TextView(context).apply {
        this.tag = tag
        text = glyph
        textSize = size
        val padding = context.dp(8)
        setPadding(padding, padding, padding, padding)
    }

    val backButton = label("back", 20f, "←").apply { setOnClickListener { onBack?.invoke() } }
    val titleText = label("title", 18f).apply { setPadding(0, 0, 0, 0) }
    val infoText = label("info", 12f).apply { setPadding(0, 0, 0, 0) }
    val typingText = label("typing", 12f).apply { setPadding(0, 0, 0, 0); isVisible = false }
    // Hidden until the team's status is known
    val statusDot = label("status_dot", 12f, "●").apply { isVisible = false }
    val statusText = label("status", 12f).apply { setPadding(0, 0, 0, 0) }
    val closeButton = label("close", 20f, "✕").apply { setOnClickListener { onClose?.invoke() } }

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(backButton)
        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(titleText)
            addView(infoText)
            addView(typingText)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(statusDot)
        addView(statusText)
        addView(closeButton)
    }

    fun setTitle(title: String) {
        titleText.text = title
    }

    fun setInfo(agents: Int, unreadChats: Int) {
        infoText.text = context.getString(R.string.hc_toolbar_info, agents, unreadChats)
    }

    private val hideTyping = Runnable { setTypingUser(null) }

    /** Shows "<name> is typing…" until null or until no new report comes within 800 ms. */
    fun setTypingUser(name: String?) {
        // Every call cancels the pending hide first. Repeated reports of a name therefore keep
        // renewing the 800 ms window, and a null call hides the line at once with nothing left
        // pending.
        removeCallbacks(hideTyping)
        if (name != null) postDelayed(hideTyping, 800)
        typingText.isVisible = name != null
        typingText.text = name?.let { context.getString(R.string.hc_toolbar_typing, it) }
    }

    fun setTeamOnline(isOnline: Boolean) {
        // The dot becomes visible on the first status report and nothing here hides it again.
        statusDot.isVisible = true
        statusDot.setTextColor(if (isOnline) Color.rgb(0x2E, 0xB8, 0x4B) else Color.rgb(0x9E, 0x9E, 0x9E))
        statusText.setText(if (isOnline) R.string.hc_toolbar_online else R.string.hc_toolbar_offline)
    }

    fun applyTheme(themeController: ThemeController) {
        val background = themeController.theme.toolbarArea.backgroundColor
        val contrast = themeController.getContrastColor(background)
        setBackgroundColor(background)
        // statusDot is left out of this list so it keeps the online or offline colour set by
        // setTeamOnline.
        listOf(backButton, titleText, infoText, typingText, statusText, closeButton).forEach { it.setTextColor(contrast) }
    }
}
