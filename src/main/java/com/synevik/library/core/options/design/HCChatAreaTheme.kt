/*
 * Describes the chat area's colours as Android colour resource ids, with light resources as
 * constructor defaults and a DARK preset that swaps in dark resources. HCTheme's chatArea default
 * picks DARK when its type is DARK and the plain constructor otherwise, so a host gets a matching
 * set without naming each field. The presets are data instances with only vals, so a host tweaks
 * one with copy, which keeps every field it does not name.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import com.synevik.library.R

/** Chat area colours (colour resource ids). A null branding keeps the palette's own. */
data class HCChatAreaTheme(
    @ColorRes val backgroundColor: Int = R.color.hc_theme_background,
    @ColorRes val incomingBubbleColor: Int = R.color.hc_theme_surface,
    @ColorRes val outcomingBubbleColor: Int = R.color.hc_theme_accent,
    @ColorRes val incomingBubbleTextColor: Int = R.color.hc_theme_text,
    @ColorRes val outcomingBubbleTextColor: Int = R.color.hc_theme_on_accent,
    @ColorRes val incomingBubbleLinkColor: Int = R.color.hc_theme_link,
    @ColorRes val outcomingBubbleLinkColor: Int = R.color.hc_theme_on_accent,
    @ColorRes val additionalMessagesBackgroundColor: Int = R.color.hc_theme_surface,
    @ColorRes val systemMessageColor: Int = R.color.hc_theme_secondary_text,
    @ColorRes val timeTextColor: Int = R.color.hc_theme_secondary_text,
    @ColorRes val progressViewsColor: Int = R.color.hc_theme_accent,
    @ColorRes val fabDownBackgroundColor: Int = R.color.hc_theme_surface,
    @ColorRes val incomingFileTextColor: Int = R.color.hc_theme_text,
    @ColorRes val outcomingFileTextColor: Int = R.color.hc_theme_on_accent,
    @ColorRes val incomingFileBackgroundColor: Int = R.color.hc_theme_code_background,
    @ColorRes val outcomingFileBackgroundColor: Int = R.color.hc_theme_accent_dark,
    @ColorRes val incomingFileIconColor: Int = R.color.hc_theme_link,
    @ColorRes val outcomingFileIconColor: Int = R.color.hc_theme_on_accent,
    @ColorRes val attachmentIconsColor: Int = R.color.hc_theme_secondary_text,
    @ColorRes val incomingMarkdownCodeBackgroundColor: Int = R.color.hc_theme_code_background,
    @ColorRes val outcomingMarkdownCodeBackgroundColor: Int = R.color.hc_theme_accent_dark,
    @ColorRes val incomingMarkdownCodeTextColor: Int = R.color.hc_theme_text,
    @ColorRes val outcomingMarkdownCodeTextColor: Int = R.color.hc_theme_on_accent,
    @ColorRes val incomingBlockQuoteColor: Int = R.color.hc_theme_link,
    @ColorRes val outcomingBlockQuoteColor: Int = R.color.hc_theme_on_accent,
    @ColorRes val authorNameColor: Int = R.color.hc_theme_secondary_text,
    val branding: Branding? = null,
    val avatarTheme: HCAvatarTheme? = null,
) {
    // LIGHT and DARK are the only choices; the branding field holding this is nullable, and the
    // DARK preset leaves it null.
    enum class Branding { LIGHT, DARK }

    // DARK overrides only the incoming, neutral and text fields; every outcoming colour,
    // progressViewsColor, branding and avatarTheme keep the constructor defaults. For example,
    // DARK.outcomingBubbleColor is still R.color.hc_theme_accent while DARK.backgroundColor is
    // R.color.hc_theme_dark_background. Calling HCChatAreaTheme() directly alongside a DARK
    // HCTheme therefore yields light resources for every field not passed, whereas DARK.copy(...)
    // keeps the dark ones.
    companion object {
        /** The defaults of [HCTheme.Type.DARK]. */
        val DARK = HCChatAreaTheme(
            backgroundColor = R.color.hc_theme_dark_background,
            incomingBubbleColor = R.color.hc_theme_dark_surface,
            incomingBubbleTextColor = R.color.hc_theme_dark_text,
            incomingBubbleLinkColor = R.color.hc_theme_dark_link,
            additionalMessagesBackgroundColor = R.color.hc_theme_dark_surface,
            systemMessageColor = R.color.hc_theme_dark_secondary_text,
            timeTextColor = R.color.hc_theme_dark_secondary_text,
            fabDownBackgroundColor = R.color.hc_theme_dark_surface,
            incomingFileTextColor = R.color.hc_theme_dark_text,
            incomingFileBackgroundColor = R.color.hc_theme_dark_code_background,
            incomingFileIconColor = R.color.hc_theme_dark_link,
            attachmentIconsColor = R.color.hc_theme_dark_secondary_text,
            incomingMarkdownCodeBackgroundColor = R.color.hc_theme_dark_code_background,
            incomingMarkdownCodeTextColor = R.color.hc_theme_dark_text,
            incomingBlockQuoteColor = R.color.hc_theme_dark_link,
            authorNameColor = R.color.hc_theme_dark_secondary_text,
        )
    }
}
