/*
 * Immutable record of an optional chat id and three screen flags.
 */
package com.synevik.library.ui.models.chat

internal data class LastScreenModel(
    val chatId: Int?,
    val isBroadcast: Boolean,
    val isClosed: Boolean,
    val forceOpen: Boolean
)
