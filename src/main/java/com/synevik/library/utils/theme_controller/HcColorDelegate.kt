/*
 * Keeps a string-keyed lookup of theme colours that is rebuilt from an HCTheme. applyTheme must
 * run before lookups return anything: until then the map is empty, getColorOrNull gives null and
 * getColor throws. Each applyTheme replaces the whole map, so no key keeps a value from an earlier
 * theme. The companion holds fixed colours that live outside this map.
 */
package com.synevik.library.utils.theme_controller

import android.content.Context
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.utils.extensions.contrastTextColor

/**
 * Serves the applied theme's colours by key: "mainColor" and "chatArea.<field>". The
 * chatArea.*MarkdownCode* keys read the chat area's code colours, and
 * chatArea.mainColorPrimaryTextColor is the text colour that contrasts with the main colour.
 */
class HcColorDelegate(context: Context) {

    /**
     * Replaced as a whole by applyTheme and never edited in place.
     */
    private var colors: Map<String, Int> = emptyMap()

    /** Throws for a key that no theme colour has. */
    fun getColor(key: String): Int = getColorOrNull(key) ?: error("Unknown theme colour key: $key")

    /**
     * Null for an unknown key, and for every key before applyTheme has run.
     */
    fun getColorOrNull(key: String): Int? = colors[key]

    fun applyTheme(theme: HCTheme) {
        val c = theme.chatArea
        // Keys are "chatArea." plus a name. The markdown-code keys read theme fields with
        // different names (incomingCodeBackgroundColor and the like). mainColorPrimaryTextColor is
        // derived rather than read: a dark main colour gives white and a light one gives black,
        // through contrastTextColor.
        colors = mapOf(
            "mainColor" to theme.mainColor,
            "chatArea.mainColorPrimaryTextColor" to theme.mainColor.contrastTextColor(),
            "chatArea.backgroundColor" to c.backgroundColor,
            "chatArea.incomingBubbleColor" to c.incomingBubbleColor,
            "chatArea.outcomingBubbleColor" to c.outcomingBubbleColor,
            "chatArea.incomingBubbleTextColor" to c.incomingBubbleTextColor,
            "chatArea.outcomingBubbleTextColor" to c.outcomingBubbleTextColor,
            "chatArea.incomingBubbleLinkColor" to c.incomingBubbleLinkColor,
            "chatArea.outcomingBubbleLinkColor" to c.outcomingBubbleLinkColor,
            "chatArea.additionalMessagesBackgroundColor" to c.additionalMessagesBackgroundColor,
            "chatArea.systemMessageColor" to c.systemMessageColor,
            "chatArea.timeTextColor" to c.timeTextColor,
            "chatArea.progressViewsColor" to c.progressViewsColor,
            "chatArea.fabDownBackgroundColor" to c.fabDownBackgroundColor,
            "chatArea.incomingFileTextColor" to c.incomingFileTextColor,
            "chatArea.outcomingFileTextColor" to c.outcomingFileTextColor,
            "chatArea.incomingFileBackgroundColor" to c.incomingFileBackgroundColor,
            "chatArea.outcomingFileBackgroundColor" to c.outcomingFileBackgroundColor,
            "chatArea.incomingFileIconColor" to c.incomingFileIconColor,
            "chatArea.outcomingFileIconColor" to c.outcomingFileIconColor,
            "chatArea.attachmentIconsColor" to c.attachmentIconsColor,
            "chatArea.incomingMarkdownCodeBackgroundColor" to c.incomingCodeBackgroundColor,
            "chatArea.outcomingMarkdownCodeBackgroundColor" to c.outcomingCodeBackgroundColor,
            "chatArea.incomingMarkdownCodeTextColor" to c.incomingCodeTextColor,
            "chatArea.outcomingMarkdownCodeTextColor" to c.outcomingCodeTextColor,
            "chatArea.incomingBlockQuoteColor" to c.incomingBlockQuoteColor,
            "chatArea.outcomingBlockQuoteColor" to c.outcomingBlockQuoteColor,
            "chatArea.authorNameColor" to c.authorNameColor,
        )
    }

    /**
     * None of these constants are in the colours map, so getColor cannot return them. They are
     * read directly as HcColorDelegate.NAME.
     */
    companion object {
        const val DEFAULT_MAIN_COLOR = 0xFF1E6FD9.toInt()
        /** The unread dot on the chats tab. */
        const val INDICATOR_COLOR = 0xFFE53935.toInt()
        // Private (internal note) messages: a pale yellow bubble with dark brown content.
        const val PRIVATE_BUBBLE_COLOR = 0xFFFFF4C2.toInt()
        /**
         * The private-message set reuses two values: code text and file text share one colour, and
         * block quote and file share another.
         */
        const val PRIVATE_CODE_TEXT_COLOR = 0xFF4E3B00.toInt()
        const val PRIVATE_CODE_BACKGROUND_COLOR = 0xFFF5E3A1.toInt()
        const val PRIVATE_BLOCK_QUOTE_COLOR = 0xFFB38600.toInt()
        const val PRIVATE_FILE_TEXT_COLOR = 0xFF4E3B00.toInt()
        const val PRIVATE_FILE_COLOR = 0xFFB38600.toInt()
        /** Neutral checkbox tint, readable on light and dark backgrounds. */
        const val defaultTintColor = 0xFF80868B.toInt()
    }
}
