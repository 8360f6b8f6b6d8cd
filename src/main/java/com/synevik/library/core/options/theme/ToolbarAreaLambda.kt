/*
 * Copies the toolbarArea section of a design HCTheme onto a legacy HCToolbarAreaTheme.Builder. Its
 * three colors are optional and are resolved with the mapper's context only when present. The two
 * button drawables are always passed through unresolved.
 */
package com.synevik.library.core.options.theme

import com.synevik.library.core.options.design.HCTheme as DesignHCTheme
import com.synevik.library.utils.extensions.ContextExt

internal class ToolbarAreaLambda(
    private val theme: DesignHCTheme,
    private val mapper: LegacyThemeMapper,
) : (HCToolbarAreaTheme.Builder) -> Unit {
    override fun invoke(builder: HCToolbarAreaTheme.Builder) {
        val themeToApply = theme.toolbarArea

        // Each null color skips its setter, so the builder's existing value stays in place.
        themeToApply.backgroundColor?.let {
            builder.setBackgroundColor(
                ContextExt.resolveColor(mapper.context, it),
            )
        }
        themeToApply.statusBarColor?.let {
            builder.setStatusBarColor(
                ContextExt.resolveColor(mapper.context, it),
            )
        }
        themeToApply.outlineColor?.let {
            builder.setOutlineColor(
                ContextExt.resolveColor(mapper.context, it),
            )
        }
        builder.setBackButtonDrawableRes(
            themeToApply.backButtonDrawableRes,
        )
        builder.setCloseButtonDrawableRes(
            themeToApply.closeButtonDrawableRes,
        )
    }
}
