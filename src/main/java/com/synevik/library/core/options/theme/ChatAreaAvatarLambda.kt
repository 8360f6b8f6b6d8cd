/*
 * Copies the avatar placeholder colors from a design chat-area theme onto a legacy
 * HCAvatarTheme.Builder. ChatAreaLambda creates it and passes it to HCAvatarTheme.build, and each
 * color is resolved with the mapper's context.
 */
package com.synevik.library.core.options.theme

import com.synevik.library.core.options.design.HCChatAreaTheme as DesignHCChatAreaTheme
import com.synevik.library.utils.extensions.ContextExt

internal class ChatAreaAvatarLambda(
    private val theme: DesignHCChatAreaTheme,
    private val mapper: LegacyThemeMapper,
) : (HCAvatarTheme.Builder) -> Unit {
    override fun invoke(builder: HCAvatarTheme.Builder) {
        val themeToApply = theme.avatarTheme

        // If the avatar theme or a color is null, its setter is skipped.
        themeToApply?.avatarPlaceholderBackgroundColor?.let {
            builder.setPlaceholderBackgroundColor(
                ContextExt.resolveColor(mapper.context, it),
            )
        }
        themeToApply?.avatarPlaceholderTextColor?.let {
            builder.setPlaceholderTextColor(
                ContextExt.resolveColor(mapper.context, it),
            )
        }
    }
}
