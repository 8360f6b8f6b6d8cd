/*
 * Holds the resolved chat area colours as colour ints, which the SDK's screens read. Its Builder
 * seeds every field from a Palette, taking incoming and neutral colours from the palette and
 * outcoming ones from Palette's fixed accent constants; setters then overwrite single fields.
 * HCTheme.Builder creates one per theme with the light or dark palette and sets
 * usesCustomMainColor on the result when it builds.
 */
package com.synevik.library.core.options.theme

/** Colours of the chat area: its background, the bubbles and what they hold. */
data class HCChatAreaTheme(
    val backgroundColor: Int,
    val incomingBubbleColor: Int,
    val outcomingBubbleColor: Int,
    val incomingBubbleTextColor: Int,
    val outcomingBubbleTextColor: Int,
    val incomingBubbleLinkColor: Int,
    val outcomingBubbleLinkColor: Int,
    val additionalMessagesBackgroundColor: Int,
    val systemMessageColor: Int,
    val timeTextColor: Int,
    val progressViewsColor: Int,
    val fabDownBackgroundColor: Int,
    val incomingFileTextColor: Int,
    val outcomingFileTextColor: Int,
    val incomingFileBackgroundColor: Int,
    val outcomingFileBackgroundColor: Int,
    val incomingFileIconColor: Int,
    val outcomingFileIconColor: Int,
    val attachmentIconsColor: Int,
    val incomingCodeBackgroundColor: Int,
    val outcomingCodeBackgroundColor: Int,
    val incomingCodeTextColor: Int,
    val outcomingCodeTextColor: Int,
    val incomingBlockQuoteColor: Int,
    val outcomingBlockQuoteColor: Int,
    val authorNameColor: Int,
    val brandingType: Branding = Branding.LIGHT,
    val avatarTheme: HCAvatarTheme? = null,
    val usesCustomMainColor: Boolean = false,
) {
    /**
     * The Builder seeds this from Palette.branding: LIGHT for the light palette and DARK for the
     * dark one.
     */
    enum class Branding { LIGHT, DARK }

    /**
     * Holds one immutable theme in t; each setter replaces t with a copy that changes one field
     * and returns the builder, so calls chain and the last call for a field wins.
     */
    class Builder internal constructor(p: Palette) {
        /**
         * Outcoming bubble, text, file, code and quote colours come from Palette constants, so
         * they are the same under Palette.LIGHT and Palette.DARK; for example,
         * outcomingBubbleColor is Palette.ACCENT in both, while backgroundColor is p.background
         * and differs. avatarTheme starts null and usesCustomMainColor false, and no setter here
         * changes the latter.
         */
        private var t = HCChatAreaTheme(
            backgroundColor = p.background,
            incomingBubbleColor = p.surface,
            outcomingBubbleColor = Palette.ACCENT,
            incomingBubbleTextColor = p.text,
            outcomingBubbleTextColor = Palette.ON_ACCENT,
            incomingBubbleLinkColor = p.link,
            outcomingBubbleLinkColor = Palette.ON_ACCENT,
            additionalMessagesBackgroundColor = p.surface,
            systemMessageColor = p.secondaryText,
            timeTextColor = p.secondaryText,
            progressViewsColor = Palette.ACCENT,
            fabDownBackgroundColor = p.surface,
            incomingFileTextColor = p.text,
            outcomingFileTextColor = Palette.ON_ACCENT,
            incomingFileBackgroundColor = p.codeBackground,
            outcomingFileBackgroundColor = Palette.ACCENT_DARK,
            incomingFileIconColor = p.link,
            outcomingFileIconColor = Palette.ON_ACCENT,
            attachmentIconsColor = p.secondaryText,
            incomingCodeBackgroundColor = p.codeBackground,
            outcomingCodeBackgroundColor = Palette.ACCENT_DARK,
            incomingCodeTextColor = p.text,
            outcomingCodeTextColor = Palette.ON_ACCENT,
            incomingBlockQuoteColor = p.link,
            outcomingBlockQuoteColor = Palette.ON_ACCENT,
            authorNameColor = p.secondaryText,
            brandingType = p.branding,
        )

        /**
         * Without this call, avatarTheme stays null.
         */
        fun setAvatarTheme(value: HCAvatarTheme) = apply { t = t.copy(avatarTheme = value) }
        /**
         * Overrides the branding taken from the palette.
         */
        fun setBrandingType(value: Branding) = apply { t = t.copy(brandingType = value) }
        fun setBackgroundColor(color: Int) = apply { t = t.copy(backgroundColor = color) }
        /**
         * incomingBubbleColor starts as p.surface, as do additionalMessagesBackgroundColor and
         * fabDownBackgroundColor; each setter changes only its own field.
         */
        fun setIncomingBubbleColor(color: Int) = apply { t = t.copy(incomingBubbleColor = color) }
        fun setOutcomingBubbleColor(color: Int) = apply { t = t.copy(outcomingBubbleColor = color) }
        fun setIncomingBubbleTextColor(color: Int) = apply { t = t.copy(incomingBubbleTextColor = color) }
        fun setOutcomingBubbleTextColor(color: Int) = apply { t = t.copy(outcomingBubbleTextColor = color) }
        fun setIncomingBubbleLinkColor(color: Int) = apply { t = t.copy(incomingBubbleLinkColor = color) }
        fun setOutcomingBubbleLinkColor(color: Int) = apply { t = t.copy(outcomingBubbleLinkColor = color) }
        fun setAdditionalMessagesBackgroundColor(color: Int) =
            apply { t = t.copy(additionalMessagesBackgroundColor = color) }
        fun setSystemMessageColor(color: Int) = apply { t = t.copy(systemMessageColor = color) }
        fun setTimeTextColor(color: Int) = apply { t = t.copy(timeTextColor = color) }
        /**
         * progressViewsColor starts as Palette.ACCENT, the same constant as outcomingBubbleColor,
         * in both palettes.
         */
        fun setProgressViewsColor(color: Int) = apply { t = t.copy(progressViewsColor = color) }
        fun setFabDownBackgroundColor(color: Int) = apply { t = t.copy(fabDownBackgroundColor = color) }
        fun setIncomingFileTextColor(color: Int) = apply { t = t.copy(incomingFileTextColor = color) }
        fun setOutcomingFileTextColor(color: Int) = apply { t = t.copy(outcomingFileTextColor = color) }
        /**
         * File backgrounds start apart: the incoming one from p.codeBackground, the outcoming one
         * from Palette.ACCENT_DARK.
         */
        fun setIncomingFileBackgroundColor(color: Int) =
            apply { t = t.copy(incomingFileBackgroundColor = color) }
        fun setOutcomingFileBackgroundColor(color: Int) =
            apply { t = t.copy(outcomingFileBackgroundColor = color) }
        fun setIncomingFileIconColor(color: Int) = apply { t = t.copy(incomingFileIconColor = color) }
        fun setOutcomingFileIconColor(color: Int) = apply { t = t.copy(outcomingFileIconColor = color) }
        fun setAttachmentIconsColor(color: Int) = apply { t = t.copy(attachmentIconsColor = color) }
        fun setIncomingCodeBackgroundColor(color: Int) =
            apply { t = t.copy(incomingCodeBackgroundColor = color) }
        fun setOutcomingCodeBackgroundColor(color: Int) =
            apply { t = t.copy(outcomingCodeBackgroundColor = color) }
        fun setIncomingCodeTextColor(color: Int) = apply { t = t.copy(incomingCodeTextColor = color) }
        fun setOutcomingCodeTextColor(color: Int) = apply { t = t.copy(outcomingCodeTextColor = color) }
        fun setIncomingBlockQuoteColor(color: Int) = apply { t = t.copy(incomingBlockQuoteColor = color) }
        fun setOutcomingBlockQuoteColor(color: Int) = apply { t = t.copy(outcomingBlockQuoteColor = color) }
        /**
         * authorNameColor starts as p.secondaryText, the same seed as systemMessageColor,
         * timeTextColor and attachmentIconsColor, so changing one leaves the others as they were.
         */
        fun setAuthorNameColor(color: Int) = apply { t = t.copy(authorNameColor = color) }

        /**
         * Returns the current t; setters called afterwards assign a new copy to t, so a theme
         * already returned never changes.
         */
        fun build() = t
    }
}
