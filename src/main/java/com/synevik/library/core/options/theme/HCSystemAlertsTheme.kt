/*
 * Holds the resolved toast, welcome message and dialog colours as colour ints, built by a Builder
 * seeded from a Palette whose setters each replace one field on a copy.
 */
package com.synevik.library.core.options.theme

/** Toasts, the welcome message and dialogs. */
data class HCSystemAlertsTheme(
    val toastsBackgroundColor: Int,
    val toastsTextColor: Int,
    val welcomeMessageBackgroundColor: Int,
    val welcomeMessageTextColor: Int,
    val warningDialogsHeaderColor: Int,
    val dialogsHeaderColor: Int,
    val dialogAcceptButtonTextColor: Int,
    val dialogCancelButtonTextColor: Int,
    val dialogMessageTextColor: Int,
    val dialogBackgroundColor: Int,
) {
    class Builder internal constructor(p: Palette) {
        /**
         * Toast background, toast text and warning header come from Palette constants, so they do
         * not change between Palette.LIGHT and Palette.DARK; the welcome and dialog colours come
         * from p. For example, toastsTextColor is Palette.ON_ACCENT under both, while
         * dialogBackgroundColor is p.surface.
         */
        private var t = HCSystemAlertsTheme(
            toastsBackgroundColor = Palette.TOAST_BACKGROUND,
            toastsTextColor = Palette.ON_ACCENT,
            welcomeMessageBackgroundColor = p.surface,
            welcomeMessageTextColor = p.text,
            warningDialogsHeaderColor = Palette.WARNING,
            dialogsHeaderColor = p.text,
            dialogAcceptButtonTextColor = p.link,
            dialogCancelButtonTextColor = p.secondaryText,
            dialogMessageTextColor = p.text,
            dialogBackgroundColor = p.surface,
        )

        fun setToastsBackgroundColor(color: Int) = apply { t = t.copy(toastsBackgroundColor = color) }
        /**
         * Unlike the design theme's nullable toastsTextColor, this field always holds a colour.
         */
        fun setToastsTextColor(color: Int) = apply { t = t.copy(toastsTextColor = color) }
        fun setWelcomeMessageBackgroundColor(color: Int) =
            apply { t = t.copy(welcomeMessageBackgroundColor = color) }
        fun setWelcomeMessageTextColor(color: Int) = apply { t = t.copy(welcomeMessageTextColor = color) }
        /**
         * Starts from Palette.WARNING in both palettes.
         */
        fun setWarningDialogsHeaderColor(color: Int) = apply { t = t.copy(warningDialogsHeaderColor = color) }
        fun setDialogsHeaderColor(color: Int) = apply { t = t.copy(dialogsHeaderColor = color) }
        fun setDialogAcceptButtonTextColor(color: Int) =
            apply { t = t.copy(dialogAcceptButtonTextColor = color) }
        fun setDialogCancelButtonTextColor(color: Int) =
            apply { t = t.copy(dialogCancelButtonTextColor = color) }
        fun setDialogMessageTextColor(color: Int) = apply { t = t.copy(dialogMessageTextColor = color) }
        fun setDialogBackgroundColor(color: Int) = apply { t = t.copy(dialogBackgroundColor = color) }

        /**
         * Returns the current copy; later setters build new ones and leave it as it was.
         */
        fun build() = t
    }
}
