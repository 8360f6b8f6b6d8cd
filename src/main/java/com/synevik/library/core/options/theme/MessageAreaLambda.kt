/*
 * Copies the messageArea section of a design HCTheme onto a legacy HCMessageAreaTheme.Builder.
 * Colors are resolved with the mapper's context, while the attachments icon and the send button
 * selector are passed through unchanged. The navigation bar color is the only optional field, and
 * the other setters always run.
 */
package com.synevik.library.core.options.theme

import com.synevik.library.core.options.design.HCTheme as DesignHCTheme
import com.synevik.library.core.options.design.HCMessageAreaTheme as DesignHCMessageAreaTheme
import com.synevik.library.utils.extensions.ContextExt

internal class MessageAreaLambda(
    private val theme: DesignHCTheme,
    private val mapper: LegacyThemeMapper,
) : (HCMessageAreaTheme.Builder) -> Unit {
    override fun invoke(builder: HCMessageAreaTheme.Builder) {
        val themeToApply = theme.messageArea

        // Because this when is used as an expression, it must cover every design ButtonType.
        // Adding a new constant breaks compilation until a legacy one is mapped.
        builder.setButtonType(
            when (themeToApply.buttonType) {
                DesignHCMessageAreaTheme.ButtonType.TEXT -> HCMessageAreaTheme.ButtonType.TEXT
                DesignHCMessageAreaTheme.ButtonType.ICON -> HCMessageAreaTheme.ButtonType.ICON
            },
        )
        builder.setAttachmentsIcon(
            themeToApply.attachmentsIcon,
        )
        builder.setButtonSendBackgroundSelector(
            themeToApply.buttonSendBackgroundSelector,
        )
        builder.setBackgroundColor(
            ContextExt.resolveColor(mapper.context, themeToApply.backgroundColor),
        )
        // When the value is null, the builder's navigation bar color is left as it was.
        themeToApply.navigationBarColor?.let {
            builder.setNavigationBarColor(
                ContextExt.resolveColor(mapper.context, it),
            )
        }
        builder.setInputFieldTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.inputFieldTextColor),
        )
        builder.setInputFieldTextHintColor(
            ContextExt.resolveColor(mapper.context, themeToApply.inputFieldTextHintColor),
        )
        // The design field outlineColor goes to the input outline setter.
        builder.setInputOutlineColor(
            ContextExt.resolveColor(mapper.context, themeToApply.outlineColor),
        )
        builder.setMessageMenuBackgroundColor(
            ContextExt.resolveColor(mapper.context, themeToApply.messageMenuBackgroundColor),
        )
        builder.setMessageMenuSummaryTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.messageMenuSummaryTextColor),
        )
        builder.setMessageMenuIconColor(
            ContextExt.resolveColor(mapper.context, themeToApply.messageMenuIconColor),
        )
        builder.setMessageMenuTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.messageMenuTextColor),
        )
    }
}
