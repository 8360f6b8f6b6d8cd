/*
 * Copies the systemAlerts section of a design HCTheme onto a legacy HCSystemAlertsTheme.Builder,
 * resolving each color with the mapper's context. Only the toast text color is optional, and every
 * other setter runs on each call.
 */
package com.synevik.library.core.options.theme

import com.synevik.library.core.options.design.HCTheme as DesignHCTheme
import com.synevik.library.utils.extensions.ContextExt

internal class SystemAlertsLambda(
    private val theme: DesignHCTheme,
    private val mapper: LegacyThemeMapper,
) : (HCSystemAlertsTheme.Builder) -> Unit {
    override fun invoke(builder: HCSystemAlertsTheme.Builder) {
        val themeToApply = theme.systemAlerts

        builder.setToastsBackgroundColor(
            ContextExt.resolveColor(mapper.context, themeToApply.toastsBackgroundColor),
        )
        // When the toast text color is null, none is sent to the builder and it keeps its own.
        themeToApply.toastsTextColor?.let {
            builder.setToastsTextColor(
                ContextExt.resolveColor(mapper.context, it),
            )
        }
        // The design welcomeScreen fields feed the builder's welcome message setters.
        builder.setWelcomeMessageBackgroundColor(
            ContextExt.resolveColor(mapper.context, themeToApply.welcomeScreenBackgroundColor),
        )
        builder.setWelcomeMessageTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.welcomeScreenTextColor),
        )
        builder.setWarningDialogsHeaderColor(
            ContextExt.resolveColor(mapper.context, themeToApply.warningDialogsHeaderColor),
        )
        // The dialog setters below read design fields that lack the dialog prefix: headerColor,
        // acceptButtonTextColor, cancelButtonTextColor, messageTextColor and backgroundColor.
        builder.setDialogsHeaderColor(
            ContextExt.resolveColor(mapper.context, themeToApply.headerColor),
        )
        builder.setDialogAcceptButtonTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.acceptButtonTextColor),
        )
        builder.setDialogCancelButtonTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.cancelButtonTextColor),
        )
        builder.setDialogMessageTextColor(
            ContextExt.resolveColor(mapper.context, themeToApply.messageTextColor),
        )
        builder.setDialogBackgroundColor(
            ContextExt.resolveColor(mapper.context, themeToApply.backgroundColor),
        )
    }
}
