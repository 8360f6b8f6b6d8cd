/*
 * Holds avatar placeholder colours as colour ints, built through a copy-on-write Builder that code
 * outside the module can create only through companion build.
 */
package com.synevik.library.core.options.theme

/** Avatar placeholders; a null colour means the view's own default. */
data class HCAvatarTheme(
    val isCustomerAvatarVisible: Boolean = false,
    val avatarPlaceholderBackgroundColor: Int? = null,
    val avatarPlaceholderTextColor: Int? = null,
) {
    /**
     * Has no setter for isCustomerAvatarVisible, so every theme built here keeps false.
     */
    class Builder internal constructor() {
        private var t = HCAvatarTheme()

        fun setPlaceholderBackgroundColor(color: Int) =
            apply { t = t.copy(avatarPlaceholderBackgroundColor = color) }
        fun setPlaceholderTextColor(color: Int) = apply { t = t.copy(avatarPlaceholderTextColor = color) }

        fun build() = t
    }

    companion object {
        fun build(lambda: (Builder) -> Unit) = Builder().apply(lambda).build()
    }
}
