/*
 * Holds one chat's state for the chat screen and sends the user's actions to the server. On
 * creation it asks whether the team is online. When chatId is positive it loads the messages and
 * the chat. It then collects the server's update stream for the life of the view model. Updates
 * for other chats are dropped, except the team-online flag. The rest are merged into LiveData that
 * the screen observes. A first message sent from a chat with no id yet takes on the server's chat
 * id from the reply, so later updates for it match.
 */
package com.synevik.library.ui.screens.chat

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.synevik.library.SyneVik
import com.synevik.library.repository.remote.HcServerApi
import com.synevik.library.repository.remote.HcServerUpdate
import com.synevik.library.repository.remote.messages.model.KbOutModel
import com.synevik.library.ui.models.chat.ChatData
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessageModel.AnswerVariant
import com.synevik.library.ui.models.messages.MessageModel.BotParameters
import com.synevik.library.ui.screens.chat.delegates.MetricDelegate
import com.synevik.library.utils.uri.SUri
import com.synevik.library.utils.views.input.HcInputView
import kotlinx.coroutines.launch

/** One chat: its messages and state from the server, and what the user sends to it. */
internal class HcChatViewModel(
    private var chatId: Int,
    private val isBroadcastChat: Boolean,
    private val api: HcServerApi,
    private val metrics: MetricDelegate,
) : ViewModel() {

    private val messagesData = MutableLiveData<List<MessageModel>>(emptyList())
    val messages: LiveData<List<MessageModel>> = messagesData

    private val chatData = MutableLiveData<ChatData>()
    val chat: LiveData<ChatData> = chatData

    /** The bot's latest question while it holds the chat. */
    val botQuestion = MutableLiveData<MessageModel>()

    val rating = MutableLiveData<HcServerUpdate.RatingRequest>()

    val teamOnline = MutableLiveData<Boolean>()

    val debugVisible = MutableLiveData<Boolean>()

    /** The department picked in the pre-chat form. */
    var pickedDepartmentId: String? = null

    /**
     * The steps run in order in one coroutine. collect suspends until viewModelScope is cancelled,
     * so it has to stay last.
     */
    init {
        viewModelScope.launch {
            teamOnline.value = api.isTeamOnline()
            // A chatId of zero or less stands for a chat the server has not created yet. Nothing
            // is loaded until sendMessage gives it an id.
            if (chatId > 0) load()
            api.updates.collect(::onUpdate)
        }
    }

    private suspend fun load() {
        // Messages are published before the chat lookup, so they still show when getChats has no
        // chat with this id. In that case the bot question, the broadcast metrics and readChat are
        // skipped.
        val messages = api.getMessages(chatId)
        messagesData.value = messages
        val chat = api.getChats().find { it.id == chatId } ?: return
        chatData.value = chat
        // Only the last message with bot parameters counts. For messages [bot q1, user, bot q2,
        // user], q2 becomes botQuestion.
        if (chat.isLockedByBot) messages.lastOrNull { it.botParameters != null }?.let { botQuestion.value = it }
        // The first message that carries broadcast data is the one reported.
        if (isBroadcastChat) messages.firstNotNullOfOrNull { it.broadcast }?.let {
            metrics.setBroadcast(it)
            metrics.setBroadcastChatOpened()
        }
        api.readChat(chatId)
    }

    private suspend fun onUpdate(update: HcServerUpdate) {
        // For a message whose id is already in the list, the old entry is removed and the new one
        // is appended. So [a, b, c] with a new b becomes [a, c, b'].
        when (update) {
            is HcServerUpdate.Message -> if (update.message.chatId == chatId) {
                // A message this chat sent may already be in the list from load()
                messagesData.value = messagesData.value.orEmpty().filter { it.id != update.message.id } + update.message
                if (update.message.botParameters != null) botQuestion.value = update.message
                // The user's own messages do not mark the chat as read. Messages from anyone else
                // do, because they arrive while the chat is open.
                if (update.message.from != MessageModel.From.CUSTOMER) api.readChat(chatId)
            }
            is HcServerUpdate.Chat -> if (update.chat.id == chatId) chatData.value = update.chat
            is HcServerUpdate.RatingRequest -> if (update.chatId == chatId) rating.value = update
            is HcServerUpdate.TeamOnline -> teamOnline.value = update.isOnline
        }
    }

    /**
     * A null userId returns null without calling the api.
     */
    suspend fun findUser(userId: Int?): HcUserModel? = userId?.let { api.getUser(it) }

    fun getUserModel(): HcUserModel? = SyneVik.user

    fun rate(rating: Int) {
        viewModelScope.launch { api.rate(chatId, rating) }
    }

    fun getDepartmentId(): String? = pickedDepartmentId

    suspend fun getDepartments() = api.getDepartments()

    fun getInputState() =
        if (SyneVik.options.isAttachmentsEnabled) HcInputView.InputState.INPUT_WITH_ATTACHMENTS
        else HcInputView.InputState.INPUT_ONLY

    fun sendMessage(text: String?, departmentId: String?, subject: String?, uri: SUri?) {
        viewModelScope.launch {
            val sent = api.sendMessage(chatId, text, departmentId, subject, uri?.value)
            // After this send creates the chat, the view model takes the new id and loads the
            // chat. Without that, updates for the chat would never match and its messages would
            // not show.
            if (chatId <= 0) {
                chatId = sent.chatId
                load()
            }
            if (isBroadcastChat) metrics.setBroadcastMessageReplied()
        }
    }

    fun sendBotAnswer(
        parameters: BotParameters,
        selectedAnswer: AnswerVariant? = null,
        answerLabel: String? = null,
        answerValue: String? = null
    ) {
        viewModelScope.launch {
            // An explicit value or label wins over the selected variant's. For a variant with
            // value "x" and label "X", plus answerLabel "Custom", the call sends "x" and "Custom".
            api.sendBotAnswer(
                chatId,
                parameters.fieldName,
                answerValue ?: selectedAnswer?.value,
                answerLabel ?: selectedAnswer?.label
            )
        }
    }

    /**
     * Sends with the department picked in the pre-chat form, no subject and no attachment.
     */
    fun sendUserText(text: String) = sendMessage(text, pickedDepartmentId, null, null)

    fun showDebugInfo() {
        debugVisible.value = true
    }

    fun hideDebugInfo() {
        debugVisible.value = false
    }

    /** A tap on a link of a broadcast message counts as a click on that broadcast. */
    fun onLinkClicked(message: MessageModel) {
        message.broadcast?.let { metrics.setBroadcastMessageClicked(it.type, it.id) }
    }

    fun loadArticle(articleId: Int, callback: (KbOutModel) -> Unit) {
        // The callback runs only when the server returns an article.
        viewModelScope.launch { api.getArticle(articleId)?.let(callback) }
    }

    fun loadUrl(url: String, callback: (KbOutModel) -> Unit) {
        viewModelScope.launch { api.getArticleByUrl(url)?.let(callback) }
    }
}
