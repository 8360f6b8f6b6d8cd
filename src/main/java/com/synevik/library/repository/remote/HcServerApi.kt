package com.synevik.library.repository.remote

import com.synevik.library.repository.remote.messages.model.KbOutModel
import com.synevik.library.ui.models.chat.ChatData
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.models.messages.MessageModel
import kotlinx.coroutines.flow.Flow

/** The calls the SDK makes to the chat backend. */
interface HcServerApi {

    /** What the server pushes while the SDK listens. */
    val updates: Flow<HcServerUpdate>

    suspend fun getChats(): List<ChatData>

    suspend fun getMessages(chatId: Int): List<MessageModel>

    /** A chatId of -1 starts a new chat; the stored message carries the chat's id. */
    suspend fun sendMessage(chatId: Int, text: String?, departmentId: String?, subject: String?, uri: String?): MessageModel

    suspend fun sendBotAnswer(chatId: Int, fieldName: String?, value: String?, label: String?): MessageModel

    suspend fun rate(chatId: Int, rating: Int)

    /** Marks the chat's messages read. */
    suspend fun readChat(chatId: Int)

    suspend fun getUser(userId: Int): HcUserModel?

    suspend fun isTeamOnline(): Boolean

    suspend fun getDepartments(): List<HcDepartment>

    suspend fun getArticles(): List<KbOutModel>

    suspend fun getArticle(id: Int): KbOutModel?

    suspend fun getArticleByUrl(url: String): KbOutModel?

    suspend fun setAutoMessageClicked(id: Int)
    suspend fun setAutoMessageOpened(id: Int)
    suspend fun setAutoMessageReplied(id: Int)
    suspend fun setManualMessageClicked(id: Int)
    suspend fun setManualMessageOpened(id: Int)
    suspend fun setManualMessageReplied(id: Int)
}

data class HcDepartment(val id: String, val name: String)

sealed class HcServerUpdate {
    /** A changed chat; only its set values count (see ChatData.merge). */
    data class Chat(val chat: ChatData) : HcServerUpdate()
    data class Message(val message: MessageModel) : HcServerUpdate()
    data class RatingRequest(val chatId: Int, val isVisible: Boolean, val type: Int, val isInverted: Boolean) : HcServerUpdate()
    data class TeamOnline(val isOnline: Boolean) : HcServerUpdate()
}
