/*
 * A centred, small, padded text line whose colours follow the theme. setTheme picks a dark
 * background with light text when the chat area's branding type is DARK, and a light background
 * with dark text for any other type. Until setTheme runs, the view keeps the default TextView
 * colours.
 */
package com.synevik.library.utils.views.branding

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView
import com.synevik.library.R
import com.synevik.library.core.options.theme.HCChatAreaTheme
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.utils.extensions.dp

/** "Powered by SyneVik" line, light or dark per the chat area's branding type. */
class HcBrandingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextView(context, attrs) {

    init {
        setText(R.string.hc_branding_text)
        gravity = Gravity.CENTER
        textSize = 12f
        val padding = context.dp(6)
        setPadding(padding, padding, padding, padding)
    }

    fun setTheme(theme: HCTheme) {
        val dark = theme.chatArea.brandingType == HCChatAreaTheme.Branding.DARK
        setBackgroundColor(if (dark) Color.rgb(0x21, 0x21, 0x21) else Color.rgb(0xF5, 0xF5, 0xF5))
        setTextColor(if (dark) Color.rgb(0xEE, 0xEE, 0xEE) else Color.rgb(0x33, 0x33, 0x33))
    }
}
