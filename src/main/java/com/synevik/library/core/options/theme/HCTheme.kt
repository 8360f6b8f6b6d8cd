/*
 * Assembles a full resolved theme from per-area builders that all start from one Palette. A caller
 * creates HCTheme.Builder, either directly or through companion build, which picks the palette
 * from the type. It adjusts the public area builders and then calls build, which builds each area
 * and stamps usesCustomMainColor into the chat area. Palette holds the colour ints that the area
 * builders seed from, plus constants shared by both palettes.
 */
package com.synevik.library.core.options.theme

import com.synevik.library.R
import com.synevik.library.utils.theme_controller.HcColorDelegate

/**
 * The theme the SDK's screens read, built from the host's design theme by LegacyThemeMapper or
 * from defaults by ThemeController.DefaultThemeProvider.
 */
class HCTheme private constructor(
    val mainColor: Int,
    private val customMainColor: Boolean,
    val chatArea: HCChatAreaTheme,
    val messageArea: HCMessageAreaTheme,
    val toolbarArea: HCToolbarAreaTheme,
    val preChatTheme: HCPreChatTheme,
    val systemAlerts: HCSystemAlertsTheme,
    val notificationsAvatarTheme: HCAvatarTheme,
) {
    enum class Type { DEFAULT, DARK, CUSTOM }

    /** True when the screens derive their accent colours from [mainColor]. */
    fun usesCustomMainColor() = customMainColor

    data class CardTitleDescriptionTheme(
        val titleTextColor: Int,
        val descriptionTextColor: Int,
        val linkTextColor: Int,
        val backgroundColor: Int,
    )

    /** Every area starts from the light palette (or [palette]); the area builders change it. */
    class Builder internal constructor(
        private val mainColor: Int,
        private val usesCustomMainColor: Boolean,
        palette: Palette,
    ) {
        /**
         * Callers outside the module reach the builder only through this constructor or companion
         * build, since the primary constructor is internal; this one passes Palette.LIGHT.
         */
        constructor(mainColor: Int, usesCustomMainColor: Boolean) :
            this(mainColor, usesCustomMainColor, Palette.LIGHT)

        /**
         * Each area builder is created once, seeded from the same palette, and exposed so that a
         * lambda or caller can call its setters before build.
         */
        val chatArea = HCChatAreaTheme.Builder(palette)
        val messageArea = HCMessageAreaTheme.Builder(palette)
        val toolbarArea = HCToolbarAreaTheme.Builder(palette)
        val preChatTheme = HCPreChatTheme.Builder(palette)
        val systemAlerts = HCSystemAlertsTheme.Builder(palette)
        val notificationsAvatarTheme = HCAvatarTheme.Builder()

        /**
         * Overwrites the chat area's usesCustomMainColor with this builder's flag, so
         * HCTheme.usesCustomMainColor() and chatArea.usesCustomMainColor always agree.
         */
        fun build() = HCTheme(
            mainColor,
            usesCustomMainColor,
            chatArea.build().copy(usesCustomMainColor = usesCustomMainColor),
            messageArea.build(),
            toolbarArea.build(),
            preChatTheme.build(),
            systemAlerts.build(),
            notificationsAvatarTheme.build(),
        )
    }

    companion object {
        /** DEFAULT and CUSTOM start from the light palette, DARK from the dark one. */
        fun build(type: Type, lambda: (Builder) -> Unit): HCTheme {
            val palette = if (type == Type.DARK) Palette.DARK else Palette.LIGHT
            // Always passes DEFAULT_MAIN_COLOR with usesCustomMainColor false; a theme with a
            // custom main colour needs the public Builder constructor instead.
            return Builder(HcColorDelegate.DEFAULT_MAIN_COLOR, false, palette).apply(lambda).build()
        }
    }
}

/** Default colours of the legacy theme; they mirror res/values/theme_colors.xml. */
internal class Palette(
    val background: Int,
    val surface: Int,
    val text: Int,
    val secondaryText: Int,
    val outline: Int,
    val link: Int,
    val codeBackground: Int,
    val inputBackgroundRes: Int,
    val branding: HCChatAreaTheme.Branding,
) {
    companion object {
        /**
         * ACCENT equals DEFAULT_MAIN_COLOR, so default outcoming bubbles and progress views match
         * the theme's mainColor.
         */
        const val ACCENT = HcColorDelegate.DEFAULT_MAIN_COLOR
        /**
         * Hex literals above Int.MAX_VALUE are Long in Kotlin, so toInt keeps the same 32 bits as
         * a negative Int colour.
         */
        const val ACCENT_DARK = 0xFF1858AE.toInt()
        const val ON_ACCENT = 0xFFFFFFFF.toInt()
        const val WARNING = 0xFFD93025.toInt()
        const val TOAST_BACKGROUND = 0xFF323232.toInt()

        val LIGHT = Palette(
            background = 0xFFFFFFFF.toInt(),
            surface = 0xFFF0F2F5.toInt(),
            text = 0xFF1C1E21.toInt(),
            secondaryText = 0xFF65676B.toInt(),
            outline = 0xFFDADDE1.toInt(),
            link = 0xFF1E6FD9.toInt(),
            codeBackground = 0xFFE4E6EB.toInt(),
            inputBackgroundRes = R.drawable.hc_theme_bg_input,
            branding = HCChatAreaTheme.Branding.LIGHT,
        )
        /**
         * Besides its colours, DARK switches the input drawable and the branding, which the
         * pre-chat and chat area builders read.
         */
        val DARK = Palette(
            background = 0xFF121212.toInt(),
            surface = 0xFF2A2D31.toInt(),
            text = 0xFFE8EAED.toInt(),
            secondaryText = 0xFF9AA0A6.toInt(),
            outline = 0xFF3C4043.toInt(),
            link = 0xFF8AB4F8.toInt(),
            codeBackground = 0xFF3A3D42.toInt(),
            inputBackgroundRes = R.drawable.hc_theme_bg_input_dark,
            branding = HCChatAreaTheme.Branding.DARK,
        )
    }
}
