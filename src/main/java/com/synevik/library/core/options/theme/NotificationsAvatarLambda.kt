/*
 * Copies the avatar placeholder background and text colors from a design HCNotificationsTheme onto
 * a legacy HCAvatarTheme.Builder, resolving each with the mapper's context. It mirrors
 * ChatAreaAvatarLambda but reads the notifications section instead.
 */
package com.synevik.library.core.options.theme

import com.synevik.library.core.options.design.HCNotificationsTheme as DesignHCNotificationsTheme
import com.synevik.library.utils.extensions.ContextExt

internal class NotificationsAvatarLambda(
    private val theme: DesignHCNotificationsTheme,
    private val mapper: LegacyThemeMapper,
) : (HCAvatarTheme.Builder) -> Unit {
    override fun invoke(builder: HCAvatarTheme.Builder) {
        val themeToApply = theme.avatarTheme

        // A null avatar theme or a null color leaves that setter uncalled.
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
