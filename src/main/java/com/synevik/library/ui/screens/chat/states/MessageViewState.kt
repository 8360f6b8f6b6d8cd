package com.synevik.library.ui.screens.chat.states

import com.synevik.library.ui.models.messages.MessageModel

internal sealed class MessageViewState(val message: MessageModel) {
    class Message(message: MessageModel) : MessageViewState(message)

    /** Shown in this chat only; never sent to the server. */
    class DebugMessage(message: MessageModel) : MessageViewState(message)
}
