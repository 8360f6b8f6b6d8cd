/*
 * Describes toast, welcome screen and dialog colours as resource ids, with light defaults and a
 * DARK preset that HCTheme's systemAlerts default picks for a DARK type.
 */
package com.synevik.library.core.options.design

import androidx.annotation.ColorRes
import com.synevik.library.R

/** Toasts, the welcome screen and dialogs; a null toastsTextColor keeps the default (white). */
data class HCSystemAlertsTheme(
    @ColorRes val toastsBackgroundColor: Int = R.color.hc_theme_toast_background,
    @ColorRes val toastsTextColor: Int? = null,
    @ColorRes val welcomeScreenBackgroundColor: Int = R.color.hc_theme_surface,
    @ColorRes val welcomeScreenTextColor: Int = R.color.hc_theme_text,
    @ColorRes val warningDialogsHeaderColor: Int = R.color.hc_theme_warning,
    @ColorRes val headerColor: Int = R.color.hc_theme_text,
    @ColorRes val acceptButtonTextColor: Int = R.color.hc_theme_link,
    @ColorRes val cancelButtonTextColor: Int = R.color.hc_theme_secondary_text,
    @ColorRes val messageTextColor: Int = R.color.hc_theme_text,
    @ColorRes val backgroundColor: Int = R.color.hc_theme_surface,
) {
    /**
     * DARK leaves toastsBackgroundColor, toastsTextColor and warningDialogsHeaderColor at their
     * defaults, so toasts and warning headers are the same in both presets; only the welcome
     * screen, header, button, message and background colours change.
     */
    companion object {
        /** The defaults of [HCTheme.Type.DARK]. */
        val DARK = HCSystemAlertsTheme(
            welcomeScreenBackgroundColor = R.color.hc_theme_dark_surface,
            welcomeScreenTextColor = R.color.hc_theme_dark_text,
            headerColor = R.color.hc_theme_dark_text,
            acceptButtonTextColor = R.color.hc_theme_dark_link,
            cancelButtonTextColor = R.color.hc_theme_dark_secondary_text,
            messageTextColor = R.color.hc_theme_dark_text,
            backgroundColor = R.color.hc_theme_dark_surface,
        )
    }
}
