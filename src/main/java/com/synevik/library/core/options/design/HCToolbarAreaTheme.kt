package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.synevik.library.R

/** The toolbar; null colours keep the palette's own (light or dark by [HCTheme.theme]). */
data class HCToolbarAreaTheme(
    @ColorRes val backgroundColor: Int? = null,
    @ColorRes val statusBarColor: Int? = null,
    @ColorRes val outlineColor: Int? = null,
    @DrawableRes val backButtonDrawableRes: Int = R.drawable.hc_theme_ic_back,
    @DrawableRes val closeButtonDrawableRes: Int = R.drawable.hc_theme_ic_close,
)
