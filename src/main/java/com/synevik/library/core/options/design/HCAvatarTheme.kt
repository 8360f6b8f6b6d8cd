package com.synevik.library.core.options.design

import androidx.annotation.ColorRes

/** Avatar placeholder colours; null ones keep the SDK's defaults. */
data class HCAvatarTheme(
    @ColorRes val avatarPlaceholderBackgroundColor: Int? = null,
    @ColorRes val avatarPlaceholderTextColor: Int? = null,
)
