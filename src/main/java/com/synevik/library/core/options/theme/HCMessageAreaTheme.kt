/*
 * Holds the resolved input area theme: buttonType, two drawable resource ids and colour ints. Its
 * Builder seeds the colours from a Palette and the drawables from fixed resources. Each setter
 * replaces the held copy, so calls chain and the last call wins.
 */
package com.synevik.library.core.options.theme

import com.synevik.library.R

/** The input area under the chat; a null navigationBarColor falls back to backgroundColor. */
data class HCMessageAreaTheme(
    val buttonType: ButtonType,
    val attachmentsIcon: Int,
    val buttonSendBackgroundSelector: Int,
    val backgroundColor: Int,
    val navigationBarColor: Int?,
    val inputFieldTextColor: Int,
    val inputFieldTextHintColor: Int,
    val outlineColor: Int,
    val messageMenuBackgroundColor: Int,
    val messageMenuSummaryTextColor: Int,
    val messageMenuIconColor: Int,
    val messageMenuTextColor: Int,
) {
    /**
     * ICON is what the Builder starts with.
     */
    enum class ButtonType { TEXT, ICON }

    class Builder internal constructor(p: Palette) {
        /**
         * The attachment icon and send button selector are the same resources under both palettes;
         * only the colours come from p. navigationBarColor starts null, and its setter takes only
         * an Int, so once set it cannot be cleared back to null through this builder.
         */
        private var t = HCMessageAreaTheme(
            buttonType = ButtonType.ICON,
            attachmentsIcon = R.drawable.hc_theme_ic_attachment,
            buttonSendBackgroundSelector = R.drawable.hc_theme_bg_send_button,
            backgroundColor = p.background,
            navigationBarColor = null,
            inputFieldTextColor = p.text,
            inputFieldTextHintColor = p.secondaryText,
            outlineColor = p.outline,
            messageMenuBackgroundColor = p.surface,
            messageMenuSummaryTextColor = p.secondaryText,
            messageMenuIconColor = p.text,
            messageMenuTextColor = p.text,
        )

        fun setButtonType(value: ButtonType) = apply { t = t.copy(buttonType = value) }
        fun setAttachmentsIcon(drawableRes: Int) = apply { t = t.copy(attachmentsIcon = drawableRes) }
        fun setButtonSendBackgroundSelector(drawableRes: Int) =
            apply { t = t.copy(buttonSendBackgroundSelector = drawableRes) }
        fun setBackgroundColor(color: Int) = apply { t = t.copy(backgroundColor = color) }
        fun setNavigationBarColor(color: Int) = apply { t = t.copy(navigationBarColor = color) }
        fun setInputFieldTextColor(color: Int) = apply { t = t.copy(inputFieldTextColor = color) }
        fun setInputFieldTextHintColor(color: Int) = apply { t = t.copy(inputFieldTextHintColor = color) }
        /**
         * Writes outlineColor, the input outline, which starts as p.outline.
         */
        fun setInputOutlineColor(color: Int) = apply { t = t.copy(outlineColor = color) }
        fun setMessageMenuBackgroundColor(color: Int) =
            apply { t = t.copy(messageMenuBackgroundColor = color) }
        fun setMessageMenuSummaryTextColor(color: Int) =
            apply { t = t.copy(messageMenuSummaryTextColor = color) }
        fun setMessageMenuIconColor(color: Int) = apply { t = t.copy(messageMenuIconColor = color) }
        fun setMessageMenuTextColor(color: Int) = apply { t = t.copy(messageMenuTextColor = color) }

        /**
         * Returns the current copy; later setter calls produce new instances and leave it
         * untouched.
         */
        fun build() = t
    }
}
