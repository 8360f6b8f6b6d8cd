/*
 * Resolves the chat UI's colors and drawables from the current HCTheme. Color values are looked up
 * by dotted key through HcColorDelegate, which is given the theme again on every theme change.
 * Most getters choose in the same order: a fixed private-message constant, then a value derived
 * from the main color when a custom main color is in use, then a per-direction key (outgoing or
 * incoming). Bubble themes are built on first request and cached in three slots, and the theme
 * setter empties those slots. The drawable helpers wrap DrawableBuilder and feed it these resolved
 * colors.
 */
package com.synevik.library.utils.theme_controller

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.utils.extensions.dp
import com.synevik.library.utils.extensions.isDark
import com.synevik.library.utils.extensions.px
import com.synevik.library.utils.extensions.toAlternateContrastColor
import com.synevik.library.utils.extensions.toContrastColor
import com.synevik.library.utils.extensions.withAlpha
import com.synevik.library.utils.views.messages.HcMessageView
import top.defaults.drawabletoolbox.DrawableBuilder

class ThemeController(
    private val context: Context,
    defaultThemeProvider: DefaultThemeProvider
) {
    private val colorDelegate = HcColorDelegate(context)

    /**
     * Kotlin runs initializers and init blocks in declaration order, so this block runs before the
     * theme initializer below. It goes through the custom setter, which hands the default theme to
     * colorDelegate. The initializer on the theme property then writes the backing field directly
     * without calling the setter.
     */
    init {
        updateTheme(defaultThemeProvider.createDefaultTheme())
    }

    var theme: HCTheme = defaultThemeProvider.createDefaultTheme()
        private set(value) {
            field = value
            clearThemeCache(value)
        }

    /**
     * Cache slots filled by getBubbleTheme. They hold null until the first request for that kind
     * and are reset to null on every theme change.
     */
    private var authorBubbleTheme: HcMessageView.Theme? = null
    private var incomingBubbleTheme: HcMessageView.Theme? = null
    private var privateBubbleTheme: HcMessageView.Theme? = null

    fun updateTheme(theme: HCTheme) {
        this.theme = theme
    }

    /**
     * Read from the theme on each access, so it follows updateTheme without caching. The file
     * getters instead check theme.chatArea.usesCustomMainColor.
     */
    val isUsingCustomMainColor get() = theme.usesCustomMainColor()

    val isAvatarVisible get() = theme.chatArea.avatarTheme?.isCustomerAvatarVisible ?: false

    /**
     * A color of 0 counts the same as null, so either one falls through to the theme's placeholder
     * color and then to DEFAULT_AVATAR_COLOR. For example, passing 0 with no avatar theme returns
     * DEFAULT_AVATAR_COLOR.
     */
    fun resolveAvatarColor(defaultColor: Int?): Int {
        val providedColor = defaultColor.takeIf { it != 0 }

        return providedColor
            ?: theme.chatArea.avatarTheme?.avatarPlaceholderBackgroundColor
            ?: DEFAULT_AVATAR_COLOR
    }

    // ---------------------------
    // Basic Colors
    // ---------------------------

    fun getColor(key: String): Int = colorDelegate.getColor(key)

    fun getColorOrNull(key: String): Int? = colorDelegate.getColorOrNull(key)

    /**
     * Keeps the configured progress color only when its darkness differs from the background.
     * Otherwise it uses the background's contrast color.
     */
    fun getProgressColor(backgroundColor: Int): Int =
        reversedColor(getColor("chatArea.progressViewsColor"), backgroundColor)

    /**
     * In custom main color mode, returns mainColor when it stands out against the background.
     * Otherwise, and in the default mode, it returns the background's alternate contrast color.
     */
    fun getAlternateContrastColor(backgroundColor: Int): Int =
        if (isUsingCustomMainColor) {
            reversedAlternateColor(mainColor, backgroundColor)
        } else {
            backgroundColor.toAlternateContrastColor()
        }

    fun getContrastColor(backgroundColor: Int): Int =
        if (isUsingCustomMainColor) {
            reversedColor(mainColor, backgroundColor)
        } else {
            backgroundColor.toContrastColor()
        }

    /**
     * Returns color unchanged when exactly one of color and backgroundColor is dark. For example,
     * a dark color on a light background is kept, but a dark color on a dark background gives the
     * background's contrast color instead.
     */
    private fun reversedColor(color: Int, backgroundColor: Int): Int =
        if (color.isDark() == backgroundColor.isDark()) {
            backgroundColor.toContrastColor()
        } else {
            color
        }

    // Same as reversedColor, but falls back to the alternate contrast color
    private fun reversedAlternateColor(color: Int, backgroundColor: Int): Int =
        if (color.isDark() == backgroundColor.isDark()) {
            backgroundColor.toAlternateContrastColor()
        } else {
            color
        }

    val mainColor get() = colorDelegate.getColor("mainColor")

    val mainColorPrimaryTextColor get() = colorDelegate.getColor("chatArea.mainColorPrimaryTextColor")

    // ---------------------------
    // Attachment Colors
    // ---------------------------

    val attachmentIconColor: Int
        get() = reversedColor(
            colorDelegate.getColor("chatArea.attachmentIconsColor"),
            colorDelegate.getColor("chatArea.backgroundColor")
        )

    // ---------------------------
    // Message Bubble Theme
    // ---------------------------

    fun getBubbleTheme(isAuthor: Boolean, isPrivate: Boolean = false): HcMessageView.Theme {
        // Returns a cached theme if there is one. isPrivate is checked first, so private messages
        // share one slot whatever isAuthor is.
        when {
            isPrivate && privateBubbleTheme != null -> return privateBubbleTheme!!
            !isPrivate && isAuthor && authorBubbleTheme != null -> return authorBubbleTheme!!
            !isPrivate && !isAuthor && incomingBubbleTheme != null -> return incomingBubbleTheme!!
        }

        // Private bubbles use a fixed constant rather than a theme key. Every private field below
        // is therefore independent of the theme.
        val bubbleColor = when {
            isPrivate -> HcColorDelegate.PRIVATE_BUBBLE_COLOR
            isAuthor -> colorDelegate.getColor("chatArea.outcomingBubbleColor")
            else -> colorDelegate.getColor("chatArea.incomingBubbleColor")
        }

        // Computed once and reused by each author branch in custom main color mode, so author
        // text, links, code, quotes and file text share one color that stands out against the
        // bubble.
        val mainPrimaryTextColor = reversedAlternateColor(mainColorPrimaryTextColor, bubbleColor)

        val bubbleTextColor = when {
            isPrivate -> bubbleColor.toAlternateContrastColor()
            isUsingCustomMainColor -> {
                if (isAuthor) {
                    mainPrimaryTextColor
                } else {
                    colorDelegate.getColor("chatArea.incomingBubbleTextColor")
                }
            }

            isAuthor -> {
                colorDelegate.getColor("chatArea.outcomingBubbleTextColor")
            }

            else -> {
                colorDelegate.getColor("chatArea.incomingBubbleTextColor")
            }
        }

        val bubbleLinkColor = when {
            isPrivate -> getAlternateContrastColor(bubbleColor)
            isUsingCustomMainColor -> {
                if (isAuthor) {
                    mainPrimaryTextColor
                } else {
                    // Unlike the other incoming fields, the incoming link color is checked against
                    // the bubble and swapped for an alternate contrast color when both have the
                    // same darkness.
                    reversedAlternateColor(
                        colorDelegate.getColor("chatArea.incomingBubbleLinkColor"),
                        bubbleColor
                    )
                }
            }

            isAuthor -> {
                colorDelegate.getColor("chatArea.outcomingBubbleLinkColor")
            }

            else -> {
                colorDelegate.getColor("chatArea.incomingBubbleLinkColor")
            }
        }

        val bubbleCodeTextColor = when {
            isPrivate -> HcColorDelegate.PRIVATE_CODE_TEXT_COLOR
            isUsingCustomMainColor -> {
                if (isAuthor) {
                    mainPrimaryTextColor
                } else {
                    colorDelegate.getColor("chatArea.incomingMarkdownCodeTextColor")
                }
            }

            isAuthor -> {
                colorDelegate.getColor("chatArea.outcomingMarkdownCodeTextColor")
            }

            else -> {
                colorDelegate.getColor("chatArea.incomingMarkdownCodeTextColor")
            }
        }

        val bubbleCodeBgColor = when {
            isPrivate -> HcColorDelegate.PRIVATE_CODE_BACKGROUND_COLOR
            isUsingCustomMainColor -> {
                if (isAuthor) {
                    // The author code background in custom mode is the shared text color at half
                    // alpha, so code blocks tint the bubble instead of hiding it.
                    mainPrimaryTextColor.withAlpha(0.5f)
                } else {
                    colorDelegate.getColor("chatArea.incomingMarkdownCodeBackgroundColor")
                }
            }

            isAuthor -> {
                colorDelegate.getColor("chatArea.outcomingMarkdownCodeBackgroundColor")
            }

            else -> {
                colorDelegate.getColor("chatArea.incomingMarkdownCodeBackgroundColor")
            }
        }

        val bubbleBlockQuoteColor = when {
            isPrivate -> HcColorDelegate.PRIVATE_BLOCK_QUOTE_COLOR
            isUsingCustomMainColor -> {
                if (isAuthor) {
                    mainPrimaryTextColor
                } else {
                    colorDelegate.getColor("chatArea.incomingBlockQuoteColor")
                }
            }

            isAuthor -> {
                colorDelegate.getColor("chatArea.outcomingBlockQuoteColor")
            }

            else -> {
                colorDelegate.getColor("chatArea.incomingBlockQuoteColor")
            }
        }

        val bubbleFileTextColor = when {
            isPrivate -> HcColorDelegate.PRIVATE_FILE_TEXT_COLOR
            isUsingCustomMainColor -> {
                if (isAuthor) {
                    mainPrimaryTextColor
                } else {
                    colorDelegate.getColor("chatArea.incomingFileTextColor")
                }
            }

            isAuthor -> {
                colorDelegate.getColor("chatArea.outcomingFileTextColor")
            }

            else -> {
                colorDelegate.getColor("chatArea.incomingFileTextColor")
            }
        }

        val bubbleTheme = HcMessageView.Theme(
            textColor = bubbleTextColor,
            linkColor = bubbleLinkColor,
            codeColor = bubbleCodeTextColor,
            codeBgColor = bubbleCodeBgColor,
            quoteBlockColor = bubbleBlockQuoteColor,
            fileTextColor = bubbleFileTextColor
        )

        // Stores the result in the same slot the lookup above reads, using the same private-first
        // order. Later calls return this object until clearThemeCache runs.
        when {
            isPrivate -> privateBubbleTheme = bubbleTheme
            isAuthor -> authorBubbleTheme = bubbleTheme
            else -> incomingBubbleTheme = bubbleTheme
        }

        return bubbleTheme
    }

    // ---------------------------
    // File Colors
    // ---------------------------

    fun getFileBackgroundColor(author: Boolean, isPrivate: Boolean): Int {
        // In custom main color mode, the file background takes its value from resolveTextColor. An
        // author file therefore gets mainColorPrimaryTextColor, and an incoming file gets
        // mainColor or the chat background's contrast color.
        return when {
            isPrivate -> HcColorDelegate.PRIVATE_FILE_COLOR
            theme.chatArea.usesCustomMainColor -> resolveTextColor(author)
            author -> colorDelegate.getColor("chatArea.outcomingFileBackgroundColor")
            else -> colorDelegate.getColor("chatArea.incomingFileBackgroundColor")
        }
    }

    fun getFileIconColor(author: Boolean, isPrivate: Boolean): Int {
        return when {
            isPrivate -> HcColorDelegate.PRIVATE_FILE_COLOR
            theme.chatArea.usesCustomMainColor -> resolveTextColor(author)
            author -> colorDelegate.getColor("chatArea.outcomingFileIconColor")
            else -> colorDelegate.getColor("chatArea.incomingFileIconColor")
        }
    }

    fun getFileTextColor(author: Boolean, isPrivate: Boolean): Int {
        return when {
            isPrivate -> HcColorDelegate.PRIVATE_FILE_TEXT_COLOR
            // The incoming case uses reversedAlternateColor, while the background and icon getters
            // use reversedColor through resolveTextColor. This lets text and background fall back
            // to different contrast colors when mainColor matches the chat background's darkness.
            theme.chatArea.usesCustomMainColor -> {
                if (author) {
                    mainColorPrimaryTextColor
                } else {
                    reversedAlternateColor(
                        mainColor,
                        colorDelegate.getColor("chatArea.backgroundColor")
                    )
                }
            }

            author -> {
                colorDelegate.getColor("chatArea.outcomingFileTextColor")
            }

            else -> {
                colorDelegate.getColor("chatArea.incomingFileTextColor")
            }
        }
    }

    /**
     * Checks the incoming color against the chat background rather than a bubble color, because
     * file blocks are compared with the chat area here.
     */
    private fun resolveTextColor(author: Boolean): Int {
        return if (author) {
            mainColorPrimaryTextColor
        } else {
            reversedColor(
                mainColor,
                colorDelegate.getColor("chatArea.backgroundColor")
            )
        }
    }

    // ---------------------------
    // Drawable Builders
    // ---------------------------

    fun createSolidDrawable(
        color: Int,
        radius: Int = context.dp(DEFAULT_CORNER_RADIUS_DP)
    ): Drawable {
        // A filled rectangle with no stroke, used for pressed states, avatars and bubble code
        // backgrounds.
        return DrawableBuilder()
            .rectangle()
            .strokeWidth(0)
            .cornerRadius(radius)
            .solidColor(color)
            .build()
    }

    fun createOvalDrawable(
        strokeColor: Int,
        solidColor: Int,
        rippleColor: Int,
        ripple: Boolean
    ): Drawable {
        // A circle with a stroke 2 dp wide. The ripple is turned on only when ripple is true, and
        // rippleColor is set either way.
        return DrawableBuilder()
            .oval()
            .solidColor(solidColor)
            .strokeColor(strokeColor)
            .ripple(ripple)
            .rippleColor(rippleColor)
            .strokeWidth(context.dp(2))
            .build()
    }

    fun createRippleDrawable(
        color: Int,
        radius: Int = context.dp(DEFAULT_CORNER_RADIUS_DP)
    ): Drawable {
        return DrawableBuilder()
            .rectangle()
            .strokeWidth(0)
            .cornerRadius(radius)
            .ripple(true)
            .rippleColor(color)
            .build()
    }

    fun createBorderDrawable(
        color: Int,
        rippleColor: Int = color.withAlpha(0.5f),
        isDashed: Boolean = false,
        radius: Int = context.dp(DEFAULT_CORNER_RADIUS_DP)
    ): Drawable {
        // An outlined rectangle with a ripple whose default color is the stroke color at half
        // alpha. It has no solid fill, so the content behind it shows through.
        return DrawableBuilder()
            .rectangle()
            .strokeWidth(context.px(DEFAULT_STROKE_WIDTH_DP))
            .cornerRadius(radius)
            .strokeColor(color)
            .rippleColor(rippleColor)
            .ripple(true)
            .apply {
                // The dash gap is set equal to the dash width, so a dashed border alternates 2 dp
                // dashes with 2 dp gaps.
                if (isDashed) {
                    val dashWidth = context.dp(DEFAULT_DASH_WIDTH_DP)
                    dashWidth(dashWidth)
                    dashGap(dashWidth)
                }
            }
            .build()
    }

    /**
     * Uses the same block quote color as the bubble theme at AVATAR_ALPHA, so the avatar tile
     * matches the quote bar of that message kind.
     */
    fun createAvatarDrawable(author: Boolean, isPrivate: Boolean): Drawable {
        return createSolidDrawable(
            getBlockQuoteColor(author, isPrivate).withAlpha(AVATAR_ALPHA)
        )
    }

    fun createFileBorderDrawable(isAuthor: Boolean, isPrivate: Boolean): Drawable {
        return createBorderDrawable(
            color = getFileBackgroundColor(isAuthor, isPrivate)
        )
    }

    fun createFileBackgroundDrawable(isAuthor: Boolean, isPrivate: Boolean): Drawable {
        return createRippleDrawable(
            color = getFileBackgroundColor(isAuthor, isPrivate)
        )
    }

    /**
     * Calling getBubbleTheme here fills the bubble cache as a side effect. The fill comes from the
     * bubble's code background color, not from its bubble color.
     */
    fun createBubbleDrawable(author: Boolean, isPrivate: Boolean): Drawable {
        return createSolidDrawable(
            color = getBubbleTheme(author, isPrivate).codeBgColor
        )
    }

    /**
     * All three states derive from the incoming, non-private file background color. Disabled uses
     * a half-transparent outline, and pressed uses a solid fill.
     */
    fun createStateListDrawable(): Drawable {
        val incomingBubbleBgColor = getFileBackgroundColor(author = false, isPrivate = false)

        val defaultDrawable = createBorderDrawable(incomingBubbleBgColor)
        val disabledDrawable = createBorderDrawable(incomingBubbleBgColor.withAlpha(DISABLED_ALPHA))
        val pressedDrawable = createSolidDrawable(
            incomingBubbleBgColor
        )

        val stateListDrawable = StateListDrawable()

        // StateListDrawable uses the first entry whose states match. The pressed and enabled entry
        // must therefore come before the enabled-only one; otherwise a pressed enabled view would
        // match the plain enabled entry and never show the pressed fill.
        stateListDrawable.addState(
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed),
            pressedDrawable
        )

        stateListDrawable.addState(
            intArrayOf(android.R.attr.state_enabled),
            defaultDrawable
        )

        // A negative attribute matches views where that state is absent, so this entry covers
        // disabled views.
        stateListDrawable.addState(
            intArrayOf(-android.R.attr.state_enabled),
            disabledDrawable
        )

        return stateListDrawable
    }

    /**
     * Follows the same rules as the block quote branch of getBubbleTheme, but computes the color
     * directly without reading or filling the bubble cache.
     */
    private fun getBlockQuoteColor(isAuthor: Boolean, isPrivate: Boolean): Int {
        return when {
            isPrivate -> HcColorDelegate.PRIVATE_BLOCK_QUOTE_COLOR
            isUsingCustomMainColor -> {
                if (isAuthor) mainColorPrimaryTextColor
                else colorDelegate.getColor("chatArea.incomingBlockQuoteColor")
            }

            isAuthor -> colorDelegate.getColor("chatArea.outcomingBlockQuoteColor")
            else -> colorDelegate.getColor("chatArea.incomingBlockQuoteColor")
        }
    }

    /**
     * The delegate gets the new theme before the slots are emptied. The next getBubbleTheme call
     * then rebuilds each kind from the new colors.
     */
    private fun clearThemeCache(value: HCTheme) {
        colorDelegate.applyTheme(value)
        privateBubbleTheme = null
        authorBubbleTheme = null
        incomingBubbleTheme = null
    }

    /**
     * In custom mode the card sits on the chat background; otherwise it uses the incoming bubble
     * color. Title and link always take the background's alternate contrast color. The description
     * goes through getAlternateContrastColor, so in custom mode it can become mainColor when that
     * color stands out against the background.
     */
    fun createCardTitleDescriptionTheme(): HCTheme.CardTitleDescriptionTheme {
        val backgroundColor = if (isUsingCustomMainColor) {
            getColor("chatArea.backgroundColor")
        } else {
            getColor("chatArea.incomingBubbleColor")
        }
        return HCTheme.CardTitleDescriptionTheme(
            titleTextColor = backgroundColor.toAlternateContrastColor(),
            descriptionTextColor = getAlternateContrastColor(backgroundColor),
            linkTextColor = backgroundColor.toAlternateContrastColor(),
            backgroundColor = backgroundColor
        )
    }

    interface DefaultThemeProvider {

        /**
         * Default implementation, used unless an implementer overrides it. It builds a theme from
         * HcColorDelegate.DEFAULT_MAIN_COLOR.
         */
        fun createDefaultTheme(): HCTheme {
            return HCTheme.Builder(HcColorDelegate.DEFAULT_MAIN_COLOR, true).build()
        }

        companion object
    }

    fun interface Listener {
        fun onThemeChanged(themeController: ThemeController)
    }

    internal class VideoPreviewTheme

    companion object {
        /**
         * The hex literal is above Int.MAX_VALUE, so Kotlin reads it as a Long. toInt() keeps the
         * low 32 bits, which is how a packed color is stored in an Int.
         */
        private const val DEFAULT_AVATAR_COLOR = 0xff4184f3.toInt()
        /**
         * Converted with px, while the corner radius and dash width use dp.
         */
        private const val DEFAULT_STROKE_WIDTH_DP = 1.5f
        private const val DEFAULT_CORNER_RADIUS_DP = 5
        private const val DEFAULT_DASH_WIDTH_DP = 2
        private const val DISABLED_ALPHA = 0.5f
        private const val AVATAR_ALPHA = 0.5f
    }
}
