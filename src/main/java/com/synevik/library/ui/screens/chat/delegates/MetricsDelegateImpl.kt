/*
 * Reports broadcast message events (reply, click and chat open) to use cases, choosing the auto or
 * manual variant by broadcast type. setBroadcast stores the current broadcast, and the reply and
 * open events read it. The click event takes its type and id as arguments instead. Each reported
 * event runs in a new coroutine on Dispatchers.Default without the caller waiting, and any
 * exception is printed rather than passed back. Broadcast types other than TARGETED and
 * MANUAL_CHAT report nothing.
 */
package com.synevik.library.ui.screens.chat.delegates

import com.synevik.library.repository.use_cases.HcSetAutoMessageClickedUseCase
import com.synevik.library.repository.use_cases.HcSetAutoMessageOpenedUseCase
import com.synevik.library.repository.use_cases.HcSetAutoMessageRepliedUseCase
import com.synevik.library.repository.use_cases.HcSetManualMessageClickedUseCase
import com.synevik.library.repository.use_cases.HcSetManualMessageOpenedUseCase
import com.synevik.library.repository.use_cases.HcSetManualMessageRepliedUseCase
import com.synevik.library.ui.models.messages.MessageModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

internal class MetricsDelegateImpl(
    private val setManualMessageClickedUseCase: HcSetManualMessageClickedUseCase,
    private val setAutoMessageClickedUseCase: HcSetAutoMessageClickedUseCase,
    private val setManualMessageOpenedUseCase: HcSetManualMessageOpenedUseCase,
    private val setAutoMessageOpenedUseCase: HcSetAutoMessageOpenedUseCase,
    private val setManualMessageRepliedUseCase: HcSetManualMessageRepliedUseCase,
    private val setAutoMessageRepliedUseCase: HcSetAutoMessageRepliedUseCase,
) : CoroutineScope, MetricDelegate {

    /**
     * Starts as a default Broadcast, so reply or open events before setBroadcast use its default
     * type and id.
     */
    private var broadcast: MessageModel.Broadcast = MessageModel.Broadcast()

    /**
     * The context holds only the dispatcher and no Job, so coroutines launched here have no parent
     * job in this scope.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default

    override fun setBroadcast(broadcastData: MessageModel.Broadcast) {
        // Each call replaces the previous broadcast. Events fired before it keep the one they read.
        this.broadcast = broadcastData
    }

    /**
     * При ответе на широкое сообщение
     */
    override fun setBroadcastMessageReplied() {
        // broadcast is read when this method is called, not when the coroutine runs.
        val broadcast = broadcast
        launch {
            try {
                // TARGETED maps to the auto use case and MANUAL_CHAT to the manual one. For
                // example, a TARGETED broadcast with id 5 calls
                // setAutoMessageRepliedUseCase.execute(5).
                when (broadcast.type) {
                    MessageModel.Broadcast.Type.TARGETED -> {
                        setAutoMessageRepliedUseCase.execute(broadcast.id)
                    }
                    MessageModel.Broadcast.Type.MANUAL_CHAT -> {
                        setManualMessageRepliedUseCase.execute(broadcast.id)
                    }
                    else -> Unit
                }
            } catch (e: Exception) {
                // Failures are only printed, because the caller has already returned and gets no
                // result.
                e.printStackTrace()
            }
        }
    }

    /**
     * При обработке клика на открываемое широкое сообщение
     */
    override fun setBroadcastMessageClicked(broadcastType: MessageModel.Broadcast.Type?, broadcastId: Int?) {
        // A missing type or id drops the click event without launching a coroutine.
        if (broadcastId == null || broadcastType == null) return
        launch {
            try {
                when (broadcastType) {
                    MessageModel.Broadcast.Type.TARGETED -> {
                        setAutoMessageClickedUseCase.execute(broadcastId)
                    }
                    MessageModel.Broadcast.Type.MANUAL_CHAT -> {
                        setManualMessageClickedUseCase.execute(broadcastId)
                    }
                    else -> Unit
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * При открытии чата с широкого сообщения
     */
    override fun setBroadcastChatOpened() {
        // Opened events go to the auto or manual opened use case, following the same type mapping
        // as replies.
        val broadcast = broadcast
        launch {
            try {
                when (broadcast.type) {
                    MessageModel.Broadcast.Type.TARGETED -> {
                        setAutoMessageOpenedUseCase.execute(broadcast.id)
                    }
                    MessageModel.Broadcast.Type.MANUAL_CHAT -> {
                        setManualMessageOpenedUseCase.execute(broadcast.id)
                    }
                    else -> Unit
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
