/*
 * Fills a legacy HCChatAreaTheme.Builder from the chatArea section of a design HCTheme, with one
 * setter per field. Each color value is passed, together with the LegacyThemeMapper's context, to
 * ContextExt.resolveColor, so one mapper instance supplies the context both for this lambda and
 * for the avatar lambda it creates. Only the avatar colors and the branding are optional. Every
 * other setter runs on every call.
 */
package com.synevik.library.core.options.theme

import com.synevik.library.core.options.design.HCTheme as DesignHCTheme
import com.synevik.library.core.options.design.HCChatAreaTheme as DesignHCChatAreaTheme
import com.synevik.library.utils.extensions.ContextExt

internal class ChatAreaLambda(
    private val theme: DesignHCTheme,
    private val mapper: LegacyThemeMapper,
) : (HCChatAreaTheme.Builder) -> Unit {
    override fun invoke(builder: HCChatAreaTheme.Builder) {
        val themeToApply = theme.chatArea

        // The avatar sub-theme is built right here by a nested lambda. That lambda receives only
        // the chat-area section, not the whole design theme, along with the same mapper for its
        // context.
        builder.setAvatarTheme(
            HCAvatarTheme.build(
                ChatAreaAvatarLambda(themeToApply, mapper),
            ),
        )

        // The setter names mostly match the design field names, with "outcoming" kept as the
        // builder spells it. The exceptions further down map design fields that have different
        // names.
        builder.setIncomingBubbleTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.incomingBubbleTextColor),
        )
        builder.setOutcomingBubbleTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.outcomingBubbleTextColor),
        )
        builder.setIncomingBubbleLinkColor(
            ContextExt.resolveColor(mapper.context, themeToApply.incomingBubbleLinkColor),
        )
        builder.setOutcomingBubbleLinkColor(
            ContextExt.resolveColor(mapper.context, themeToApply.outcomingBubbleLinkColor),
        )
        builder.setAdditionalMessagesBackgroundColor(
            ContextExt.resolveColor(mapper.context, themeToApply.additionalMessagesBackgroundColor),
        )
        builder.setSystemMessageColor(
            ContextExt.resolveColor(mapper.context, themeToApply.systemMessageColor),
        )
        builder.setTimeTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.timeTextColor),
        )
        builder.setProgressViewsColor(
            ContextExt.resolveColor(mapper.context, themeToApply.progressViewsColor),
        )
        builder.setBackgroundColor(
            ContextExt.resolveColor(mapper.context, themeToApply.backgroundColor),
        )
        builder.setIncomingBubbleColor(
            ContextExt.resolveColor(mapper.context, themeToApply.incomingBubbleColor),
        )
        builder.setOutcomingBubbleColor(
            ContextExt.resolveColor(mapper.context, themeToApply.outcomingBubbleColor),
        )
        builder.setFabDownBackgroundColor(
            ContextExt.resolveColor(mapper.context, themeToApply.fabDownBackgroundColor),
        )
        // Branding is optional: when it is null, setBrandingType is not called and the builder
        // keeps its own value. The when is used as an expression, so adding a new design Branding
        // constant fails compilation until it is given a legacy counterpart here.
        themeToApply.branding?.let { branding ->
            builder.setBrandingType(
                when (branding) {
                    DesignHCChatAreaTheme.Branding.LIGHT -> HCChatAreaTheme.Branding.LIGHT
                    DesignHCChatAreaTheme.Branding.DARK -> HCChatAreaTheme.Branding.DARK
                },
            )
        }
        builder.setIncomingFileTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.incomingFileTextColor),
        )
        builder.setOutcomingFileTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.outcomingFileTextColor),
        )
        builder.setIncomingFileBackgroundColor(
            ContextExt.resolveColor(mapper.context, themeToApply.incomingFileBackgroundColor),
        )
        builder.setOutcomingFileBackgroundColor(
            ContextExt.resolveColor(mapper.context, themeToApply.outcomingFileBackgroundColor),
        )
        builder.setIncomingFileIconColor(
            ContextExt.resolveColor(mapper.context, themeToApply.incomingFileIconColor),
        )
        builder.setOutcomingFileIconColor(
            ContextExt.resolveColor(mapper.context, themeToApply.outcomingFileIconColor),
        )
        builder.setAttachmentIconsColor(
            ContextExt.resolveColor(mapper.context, themeToApply.attachmentIconsColor),
        )
        // The design theme calls these markdown code colors, while the legacy builder calls them
        // plain code colors. The four calls pair incoming and outcoming background and text
        // colors.
        builder.setIncomingCodeBackgroundColor(
            ContextExt.resolveColor(mapper.context, themeToApply.incomingMarkdownCodeBackgroundColor),
        )
        builder.setOutcomingCodeBackgroundColor(
            ContextExt.resolveColor(mapper.context, themeToApply.outcomingMarkdownCodeBackgroundColor),
        )
        builder.setIncomingCodeTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.incomingMarkdownCodeTextColor),
        )
        builder.setOutcomingCodeTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.outcomingMarkdownCodeTextColor),
        )
        // Block quote colors are split by message direction, like the bubble, file and code colors
        // above.
        builder.setIncomingBlockQuoteColor(
            ContextExt.resolveColor(mapper.context, themeToApply.incomingBlockQuoteColor),
        )
        builder.setOutcomingBlockQuoteColor(
            ContextExt.resolveColor(mapper.context, themeToApply.outcomingBlockQuoteColor),
        )
        // The author name color is a single value, not split by direction.
        builder.setAuthorNameColor(
            ContextExt.resolveColor(mapper.context, themeToApply.authorNameColor),
        )
    }
}
