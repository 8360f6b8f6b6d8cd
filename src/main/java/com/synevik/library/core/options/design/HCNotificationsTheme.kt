package com.synevik.library.core.options.design

/** Notifications; only their avatar placeholders are themed. */
data class HCNotificationsTheme(
    val avatarTheme: HCAvatarTheme? = null,
)
