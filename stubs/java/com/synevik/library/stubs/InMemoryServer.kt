// Stand-in for the chat backend, another program that can't be had here: an in-memory server that
// stores what the SDK sends and serves it back, and pushes each change as an update. Its agent side
// (the functions under "Agent side") is what an agent, a bot or the back office would do; the
// example and the tests call it.
package com.synevik.library.stubs

import com.synevik.library.repository.remote.HcDepartment
import com.synevik.library.repository.remote.HcServerApi
import com.synevik.library.repository.remote.HcServerUpdate
import com.synevik.library.repository.remote.messages.model.KbOutModel
import com.synevik.library.ui.models.chat.ChatData
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.models.messages.MessageModel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

class InMemoryServer : HcServerApi {
    private val chats = linkedMapOf<Int, ChatData>()
    private val messages = mutableMapOf<Int, MutableList<MessageModel>>()
    private val users = mutableMapOf<Int, HcUserModel>()
    private val departments = mutableListOf<HcDepartment>()
    private val articles = mutableListOf<KbOutModel>()
    private var teamOnline = true
    private var lastId = 0
    private val pushed = MutableSharedFlow<HcServerUpdate>(extraBufferCapacity = 256)

    /** Broadcast metrics as received, e.g. "auto_opened" to 7. */
    val metrics = mutableListOf<Pair<String, Int>>()

    /** Bot answers as received: chat id, field name and value. */
    val answers = mutableListOf<Triple<Int, String?, String?>>()

    override val updates: SharedFlow<HcServerUpdate> = pushed

    override suspend fun getChats() = synchronized(this) { chats.values.map { it.copy() } }

    override suspend fun getMessages(chatId: Int) = synchronized(this) { messages[chatId].orEmpty().toList() }

    override suspend fun sendMessage(chatId: Int, text: String?, departmentId: String?, subject: String?, uri: String?) =
        store(MessageModel(chatId = chatId, text = text, file = uri), departmentId?.toIntOrNull() ?: -1)

    override suspend fun sendBotAnswer(chatId: Int, fieldName: String?, value: String?, label: String?): MessageModel {
        synchronized(this) { answers += Triple(chatId, fieldName, value) }
        return store(MessageModel(chatId = chatId, text = label ?: value), -1)
    }

    override suspend fun rate(chatId: Int, rating: Int) = update(chatId) { it.rating = rating }

    override suspend fun readChat(chatId: Int) = update(chatId) { it.unreadMessagesCount = 0 }

    override suspend fun getUser(userId: Int) = synchronized(this) { users[userId] }

    override suspend fun isTeamOnline() = teamOnline

    override suspend fun getDepartments() = synchronized(this) { departments.toList() }

    override suspend fun getArticles() = synchronized(this) { articles.toList() }

    override suspend fun getArticle(id: Int) = synchronized(this) { articles.find { it.id == id } }

    override suspend fun getArticleByUrl(url: String) = synchronized(this) { articles.find { it.url == url } }

    override suspend fun setAutoMessageClicked(id: Int) = metric("auto_clicked", id)
    override suspend fun setAutoMessageOpened(id: Int) = metric("auto_opened", id)
    override suspend fun setAutoMessageReplied(id: Int) = metric("auto_replied", id)
    override suspend fun setManualMessageClicked(id: Int) = metric("manual_clicked", id)
    override suspend fun setManualMessageOpened(id: Int) = metric("manual_opened", id)
    override suspend fun setManualMessageReplied(id: Int) = metric("manual_replied", id)

    // ---------------------------
    // Agent side
    // ---------------------------

    fun addUser(user: HcUserModel) = synchronized(this) { users[user.id] = user }

    fun addDepartment(department: HcDepartment) = synchronized(this) { departments += department }

    fun addArticle(article: KbOutModel) = synchronized(this) { articles += article }

    /**
     * Posts an agent's or bot's message (from, agentId, attachments, BotParameters or a broadcast as
     * set on it) into its chat, or into a new chat when its chatId is unknown. A bot question
     * (BotParameters) locks the chat by the bot. Returns the stored message.
     */
    fun postMessage(message: MessageModel): MessageModel = store(message, -1)

    fun setLockedByBot(chatId: Int, isLocked: Boolean) = update(chatId) { it.isLockedByBot = isLocked }

    fun closeChat(chatId: Int) = update(chatId) {
        it.status = STATUS_CLOSED
        it.isClosed = true
        it.closedAt = System.currentTimeMillis()
    }

    fun requestRating(chatId: Int, type: Int = 3, isInverted: Boolean = false) {
        pushed.tryEmit(HcServerUpdate.RatingRequest(chatId, true, type, isInverted))
    }

    fun setTeamOnline(isOnline: Boolean) {
        teamOnline = isOnline
        pushed.tryEmit(HcServerUpdate.TeamOnline(isOnline))
    }

    fun chat(chatId: Int) = synchronized(this) { chats[chatId]?.copy() }

    fun messages(chatId: Int) = synchronized(this) { messages[chatId].orEmpty().toList() }

    private fun metric(name: String, id: Int) {
        synchronized(this) { metrics += name to id }
    }

    private fun store(message: MessageModel, departmentId: Int): MessageModel {
        val stored: MessageModel
        val chat: ChatData
        synchronized(this) {
            val now = System.currentTimeMillis()
            chat = chats[message.chatId] ?: ChatData(
                id = if (message.chatId > 0) message.chatId else ++lastId, status = STATUS_OPEN,
                createdAt = now, unreadMessagesCount = 0, departmentId = departmentId,
                isBroadcast = message.broadcast != null
            ).also { chats[it.id] = it }
            stored = MessageModel(message).apply { id = ++lastId; chatId = chat.id; createdAt = now }
            messages.getOrPut(chat.id) { mutableListOf() } += stored
            chat.lastMessage = stored
            chat.lastMessageAt = now
            chat.dateToSort = now
            if (stored.from != MessageModel.From.CUSTOMER) {
                chat.unreadMessagesCount = chat.unreadMessagesCount.coerceAtLeast(0) + 1
                stored.agentId?.let { chat.agent = it; chat.communicatedAgents += it }
                if (stored.botParameters != null) chat.isLockedByBot = true
            }
        }
        pushed.tryEmit(HcServerUpdate.Message(stored))
        pushed.tryEmit(HcServerUpdate.Chat(chat.copy()))
        return stored
    }

    private fun update(chatId: Int, change: (ChatData) -> Unit) {
        val chat = synchronized(this) { chats[chatId]?.also(change)?.copy() } ?: return
        pushed.tryEmit(HcServerUpdate.Chat(chat))
    }

    private companion object {
        const val STATUS_OPEN = 1
        const val STATUS_CLOSED = 2
    }
}
