/*
 * Describes the message input area as drawable and colour resource ids, with light defaults and a
 * DARK preset that HCTheme's messageArea default selects when the type is DARK.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.synevik.library.R

/** The input area; a null navigationBarColor uses backgroundColor. */
data class HCMessageAreaTheme(
    val buttonType: ButtonType = ButtonType.ICON,
    @DrawableRes val attachmentsIcon: Int = R.drawable.hc_theme_ic_attachment,
    @DrawableRes val buttonSendBackgroundSelector: Int = R.drawable.hc_theme_bg_send_button,
    @ColorRes val backgroundColor: Int = R.color.hc_theme_background,
    @ColorRes val navigationBarColor: Int? = null,
    @ColorRes val inputFieldTextColor: Int = R.color.hc_theme_text,
    @ColorRes val inputFieldTextHintColor: Int = R.color.hc_theme_secondary_text,
    @ColorRes val outlineColor: Int = R.color.hc_theme_outline,
    @ColorRes val messageMenuBackgroundColor: Int = R.color.hc_theme_surface,
    @ColorRes val messageMenuSummaryTextColor: Int = R.color.hc_theme_secondary_text,
    @ColorRes val messageMenuIconColor: Int = R.color.hc_theme_text,
    @ColorRes val messageMenuTextColor: Int = R.color.hc_theme_text,
) {
    /**
     * Chooses the style of the send control; the default is ICON.
     */
    enum class ButtonType { TEXT, ICON }

    /**
     * DARK changes only colours: buttonType, attachmentsIcon and buttonSendBackgroundSelector stay
     * at their defaults, and navigationBarColor stays null, so the dark background also colours
     * the navigation bar.
     */
    companion object {
        /** The defaults of [HCTheme.Type.DARK]. */
        val DARK = HCMessageAreaTheme(
            backgroundColor = R.color.hc_theme_dark_background,
            inputFieldTextColor = R.color.hc_theme_dark_text,
            inputFieldTextHintColor = R.color.hc_theme_dark_secondary_text,
            outlineColor = R.color.hc_theme_dark_outline,
            messageMenuBackgroundColor = R.color.hc_theme_dark_surface,
            messageMenuSummaryTextColor = R.color.hc_theme_dark_secondary_text,
            messageMenuIconColor = R.color.hc_theme_dark_text,
            messageMenuTextColor = R.color.hc_theme_dark_text,
        )
    }
}
