/*
 * Keeps the user's chat list for the main screen. The list loads on creation and on each
 * loadChats. setChats keeps it sorted newest first by dateToSort. While subscribed, chat updates
 * pushed by the server are merged into it. unreadChats is derived from the same LiveData.
 * lastScreenFor chooses which chat to reopen from that list and from SyneVik.currentScreen, which
 * setCurrentScreen writes.
 */
package com.synevik.library.ui.screens.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.map
import androidx.lifecycle.viewModelScope
import com.synevik.library.SyneVik
import com.synevik.library.repository.remote.HcServerApi
import com.synevik.library.repository.remote.HcServerUpdate
import com.synevik.library.ui.models.chat.ChatData
import com.synevik.library.ui.models.chat.LastScreenModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

internal class SyneVikMainViewModel(private val api: HcServerApi) : ViewModel() {

    val sdkState = SyneVik.sdkState

    val config get() = SyneVik.options

    private val chatsData = MutableLiveData<List<ChatData>>(emptyList())

    /** The user's chats, newest first. */
    val chats: LiveData<List<ChatData>> = chatsData

    /**
     * Counts chats, not messages. Three chats, two of them with unread messages, give 2.
     */
    val unreadChats: LiveData<Int> = chatsData.map { chats -> chats.count { it.getHasUnreadMessages() } }

    private var subscription: Job? = null

    init {
        // lastScreenFor runs before onResume's loadChats and needs the user's chats
        loadChats()
    }

    fun loadChats() {
        // Each call starts its own fetch, and each result replaces the whole list when it arrives.
        viewModelScope.launch { setChats(api.getChats()) }
    }

    /** Merges each chat the server pushes into the list, until release(). */
    fun subscribe() {
        // The old subscription is cancelled first, so calling subscribe twice does not collect the
        // updates twice.
        subscription?.cancel()
        subscription = viewModelScope.launch {
            api.updates.filterIsInstance<HcServerUpdate.Chat>().collect { update ->
                val chats = chatsData.value.orEmpty()
                // A known chat is merged with its update through ChatData.merge. An unknown chat
                // is appended, and setChats then puts it in its place in the sort.
                val known = chats.any { it.id == update.chat.id }
                setChats(
                    if (known) chats.map { if (it.id == update.chat.id) it.merge(update.chat) else it }
                    else chats + update.chat
                )
            }
        }
    }

    fun release() {
        // Stops merging updates. subscribe can start it again.
        subscription?.cancel()
    }

    /**
     * A given chat is opened whatever screen was left last; without one, the user's latest chat
     * opens again unless it is closed or the user last left the SDK from another screen.
     */
    fun lastScreenFor(chatId: Int?, isBroadcastChat: Boolean?): LastScreenModel {
        val chats = chatsData.value.orEmpty()
        // With no id, the first chat is the newest one, because setChats sorts the list newest
        // first.
        val chat = if (chatId == null) chats.firstOrNull() else chats.find { it.id == chatId }
        if (chatId == null) {
            val current = SyneVik.currentScreen
            // When currentScreen is "HcChatFragment", or nothing has been recorded yet, the latest
            // chat may reopen. Any other recorded tag marks it as closed, so it is not reopened.
            val leftFromList = current != null && current != "HcChatFragment"
            return LastScreenModel(
                chatId = chat?.id,
                isBroadcast = chat?.isBroadcast ?: false,
                isClosed = chat?.isClosed == true || leftFromList,
                forceOpen = false
            )
        }
        return LastScreenModel(
            chatId = chatId,
            isBroadcast = chat?.isBroadcast ?: isBroadcastChat ?: false,
            isClosed = chat?.isClosed ?: false,
            forceOpen = true
        )
    }

    fun setCurrentScreen(tag: String) {
        SyneVik.currentScreen = tag
    }

    private fun setChats(chats: List<ChatData>) {
        // Every path that changes the list goes through here, so the list is always kept newest
        // first.
        chatsData.value = chats.sortedByDescending { it.dateToSort }
    }
}
