/*
 * Converts a design HCTheme into a legacy HCTheme by translating the type enum and leaving every
 * section to ThemeLambda. ThemeLambda receives this mapper so that the nested lambdas can read its
 * context.
 */
package com.synevik.library.core.options.theme

import android.content.Context
import com.synevik.library.core.options.design.HCTheme as DesignHCTheme
import com.synevik.library.utils.Mapper

class LegacyThemeMapper(
    internal val context: Context
) : Mapper<DesignHCTheme, HCTheme> {

    override suspend fun map(from: DesignHCTheme): HCTheme {
        val legacyTheme = when (from.theme) {
            DesignHCTheme.Type.DEFAULT -> HCTheme.Type.DEFAULT
            DesignHCTheme.Type.DARK -> HCTheme.Type.DARK
            DesignHCTheme.Type.CUSTOM -> HCTheme.Type.CUSTOM
        }

        return HCTheme.build(legacyTheme, ThemeLambda(from, this))
    }
}
