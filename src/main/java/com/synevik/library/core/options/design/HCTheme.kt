package com.synevik.library.core.options.design

/**
 * The theme a host app gives the SDK. Every area defaults to the library's palette for [theme]
 * (light for DEFAULT and CUSTOM, dark for DARK), so a host sets only what it wants to change.
 */
data class HCTheme(
    val theme: Type = Type.DEFAULT,
    val chatArea: HCChatAreaTheme =
        if (theme == Type.DARK) HCChatAreaTheme.DARK else HCChatAreaTheme(),
    val messageArea: HCMessageAreaTheme =
        if (theme == Type.DARK) HCMessageAreaTheme.DARK else HCMessageAreaTheme(),
    val toolbarArea: HCToolbarAreaTheme = HCToolbarAreaTheme(),
    val preChatTheme: HCPreChatTheme =
        if (theme == Type.DARK) HCPreChatTheme.DARK else HCPreChatTheme(),
    val systemAlerts: HCSystemAlertsTheme =
        if (theme == Type.DARK) HCSystemAlertsTheme.DARK else HCSystemAlertsTheme(),
    val notifications: HCNotificationsTheme = HCNotificationsTheme(),
) {
    enum class Type { DEFAULT, DARK, CUSTOM }
}
