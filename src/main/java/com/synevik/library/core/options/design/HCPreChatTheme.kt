/*
 * Describes the pre-chat form as drawable and colour resource ids, with light defaults and a DARK
 * preset that HCTheme's preChatTheme default uses for a DARK type.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.synevik.library.R

/** The pre-chat form; a null backgroundColor keeps the palette's own. */
data class HCPreChatTheme(
    @DrawableRes val buttonContinueBackgroundSelector: Int = R.drawable.hc_theme_bg_continue_button,
    @ColorRes val inputFieldTextColor: Int = R.color.hc_theme_text,
    @ColorRes val inputFieldTextHintColor: Int = R.color.hc_theme_secondary_text,
    @DrawableRes val inputFieldBackgroundDrawableRes: Int = R.drawable.hc_theme_bg_input,
    @ColorRes val backgroundColor: Int? = null,
    @ColorRes val messageBackgroundColor: Int = R.color.hc_theme_surface,
    @ColorRes val messageTextColor: Int = R.color.hc_theme_text,
) {
    /**
     * DARK swaps the input background drawable for its dark variant and darkens the text and
     * message colours, but keeps the continue button selector and leaves backgroundColor null.
     */
    companion object {
        /** The defaults of [HCTheme.Type.DARK]. */
        val DARK = HCPreChatTheme(
            inputFieldTextColor = R.color.hc_theme_dark_text,
            inputFieldTextHintColor = R.color.hc_theme_dark_secondary_text,
            inputFieldBackgroundDrawableRes = R.drawable.hc_theme_bg_input_dark,
            messageBackgroundColor = R.color.hc_theme_dark_surface,
            messageTextColor = R.color.hc_theme_dark_text,
        )
    }
}
