/*
 * Holds the resolved pre-chat form theme as drawable ids and colour ints, produced by a Builder
 * that is seeded from a Palette and changed field by field through copying setters.
 */
package com.synevik.library.core.options.theme

import com.synevik.library.R

/** The pre-chat form; a null gdprLinkTextColor falls back to inputFieldTextColor. */
data class HCPreChatTheme(
    val buttonContinueBackgroundSelector: Int,
    val inputFieldTextColor: Int,
    val inputFieldTextHintColor: Int,
    val inputFieldBackgroundDrawableRes: Int,
    val backgroundColor: Int,
    val messageBackgroundColor: Int,
    val messageTextColor: Int,
    val gdprLinkTextColor: Int?,
) {
    class Builder internal constructor(p: Palette) {
        /**
         * inputFieldBackgroundDrawableRes comes from the palette, so it is the dark input drawable
         * under Palette.DARK. gdprLinkTextColor is seeded with p.link and has no setter, so a
         * built theme always carries a non-null value for it.
         */
        private var t = HCPreChatTheme(
            buttonContinueBackgroundSelector = R.drawable.hc_theme_bg_continue_button,
            inputFieldTextColor = p.text,
            inputFieldTextHintColor = p.secondaryText,
            inputFieldBackgroundDrawableRes = p.inputBackgroundRes,
            backgroundColor = p.background,
            messageBackgroundColor = p.surface,
            messageTextColor = p.text,
            gdprLinkTextColor = p.link,
        )

        fun setButtonContinueBackgroundSelector(drawableRes: Int) =
            apply { t = t.copy(buttonContinueBackgroundSelector = drawableRes) }
        fun setInputFieldTextColor(color: Int) = apply { t = t.copy(inputFieldTextColor = color) }
        fun setInputFieldTextHintColor(color: Int) = apply { t = t.copy(inputFieldTextHintColor = color) }
        fun setInputFieldBackgroundDrawableRes(drawableRes: Int) =
            apply { t = t.copy(inputFieldBackgroundDrawableRes = drawableRes) }
        /**
         * backgroundColor is never null here; it starts at p.background.
         */
        fun setBackgroundColor(color: Int) = apply { t = t.copy(backgroundColor = color) }
        fun setMessageBackgroundColor(color: Int) = apply { t = t.copy(messageBackgroundColor = color) }
        fun setMessageTextColor(color: Int) = apply { t = t.copy(messageTextColor = color) }

        /**
         * Returns the current copy; later setters do not alter it.
         */
        fun build() = t
    }
}
