/*
 * Holds immutable bot display settings for a chat; every field defaults to false or null.
 */
package com.synevik.library.ui.screens.chat.bot_warden

import com.synevik.library.ui.models.messages.MessageModel

/**
 * State что представляет из себя правила показа некоторых компонентов бота
 */
internal data class BotWardenState(
    val isBotLockedChat: Boolean = false,
    val botParameters: MessageModel.BotParameters? = null,
    val botAgent: Int? = null,
    val rating: Rating? = null,
) {
    data class Rating(
        val isVisible: Boolean,
        val ratingType: Int,
        val isInverted: Boolean,
    )

    /**
     * True only when botParameters is non-null; the other fields are ignored.
     */
    fun hasBotParameters() = botParameters != null
}
