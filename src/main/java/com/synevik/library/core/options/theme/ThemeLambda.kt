/*
 * Fills a legacy HCTheme.Builder from a host design theme by running one area lambda per builder
 * section, in the order listed, each built with the same theme and mapper; the notifications
 * avatar lambda receives only theme.notifications.
 */
package com.synevik.library.core.options.theme

import com.synevik.library.core.options.design.HCTheme as DesignHCTheme

/** Applies every area of the host's design theme to the legacy builder. */
internal class ThemeLambda(
    private val theme: DesignHCTheme,
    private val mapper: LegacyThemeMapper,
) : (HCTheme.Builder) -> Unit {
    override fun invoke(builder: HCTheme.Builder) {
        ChatAreaLambda(theme, mapper)(builder.chatArea)
        MessageAreaLambda(theme, mapper)(builder.messageArea)
        ToolbarAreaLambda(theme, mapper)(builder.toolbarArea)
        PreChatLambda(theme, mapper)(builder.preChatTheme)
        SystemAlertsLambda(theme, mapper)(builder.systemAlerts)
        NotificationsAvatarLambda(theme.notifications, mapper)(builder.notificationsAvatarTheme)
    }
}
