package com.synevik.library.ui.screens.chat.delegates

import com.synevik.library.ui.models.messages.MessageModel

/** Reports what the user does with a broadcast message. */
internal interface MetricDelegate {
    fun setBroadcast(broadcastData: MessageModel.Broadcast)
    fun setBroadcastMessageReplied()
    fun setBroadcastMessageClicked(broadcastType: MessageModel.Broadcast.Type?, broadcastId: Int?)
    fun setBroadcastChatOpened()
}
