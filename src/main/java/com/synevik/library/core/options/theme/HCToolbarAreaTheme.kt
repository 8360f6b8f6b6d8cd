/*
 * Holds the toolbar's colours and back and close icon resources as one immutable value. The
 * Builder starts from a Palette's background and outline colours and the library's default icons.
 * Each setter swaps the held value for a copy with one field changed, so build() returns a
 * snapshot that later setter calls leave untouched.
 */
package com.synevik.library.core.options.theme

import com.synevik.library.R

/** The toolbar; a null statusBarColor falls back to backgroundColor. */
data class HCToolbarAreaTheme(
    val backgroundColor: Int,
    val statusBarColor: Int?,
    val outlineColor: Int,
    val backButtonDrawableRes: Int,
    val closeButtonDrawableRes: Int,
) {
    /**
     * Only code in this module can create a Builder.
     */
    class Builder internal constructor(p: Palette) {
        private var t = HCToolbarAreaTheme(
            backgroundColor = p.background,
            statusBarColor = null,
            outlineColor = p.outline,
            backButtonDrawableRes = R.drawable.hc_theme_ic_back,
            closeButtonDrawableRes = R.drawable.hc_theme_ic_close,
        )

        fun setBackgroundColor(color: Int) = apply { t = t.copy(backgroundColor = color) }
        fun setStatusBarColor(color: Int) = apply { t = t.copy(statusBarColor = color) }
        fun setOutlineColor(color: Int) = apply { t = t.copy(outlineColor = color) }
        fun setBackButtonDrawableRes(drawableRes: Int) = apply { t = t.copy(backButtonDrawableRes = drawableRes) }
        fun setCloseButtonDrawableRes(drawableRes: Int) =
            apply { t = t.copy(closeButtonDrawableRes = drawableRes) }

        fun build() = t
    }
}
