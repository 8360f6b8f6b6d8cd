/*
 * Shows one chat. newInstance stores everything in arguments: the chat id and broadcast flag go to
 * the view model, and the rest seeds the toolbar, closed and bot-lock states. onViewCreated themes
 * the views, hands input to BotWarden, then subscribes to the view model, whose chat, bot
 * question, rating, online and debug updates drive BotWarden. Rows are the view model's messages
 * plus BotWarden's debug messages. Each row is rendered as a fresh HcMessageView whose listener
 * forwards here.
 */
package com.synevik.library.ui.screens.chat

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.R
import com.synevik.library.databinding.FragmentHcChatBinding
import com.synevik.library.repository.models.mappers.messages.utils.TextParsingTools
import com.synevik.library.repository.remote.messages.model.KbOutModel
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.ui.screens.chat.bot_warden.BotWarden
import com.synevik.library.ui.screens.chat.states.MessageViewState
import com.synevik.library.utils.logger.HcLogger
import com.synevik.library.utils.theme_controller.ThemeController
import com.synevik.library.utils.uri.Link
import com.synevik.library.utils.uri.SUri
import com.synevik.library.utils.views.messages.HcMessageView
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

/** One chat: its messages, the input that BotWarden guards, rating, debug and the pre-chat form. */
internal class HcChatFragment : Fragment(), HcMessageView.Listener, BotWarden.Listener {

    /**
     * Implemented by the host activity; if it isn't, back and close taps do nothing.
     */
    interface Listener {
        fun closeChatFragment()
        fun onChatsListRequested()
    }

    /**
     * Read on each use; requireArguments throws if the fragment was made without arguments, so
     * create it through newInstance.
     */
    private val args get() = requireArguments()
    /**
     * Passed positionally as the chat id and broadcast flag that the Koin module's params.get()
     * calls hand to HcChatViewModel.
     */
    private val viewModel: HcChatViewModel by viewModel {
        parametersOf(args.getInt(ARG_CHAT_ID), args.getBoolean(ARG_BROADCAST))
    }
    private val themeController: ThemeController by inject()
    private val textParsingTools = TextParsingTools()
    private lateinit var binding: FragmentHcChatBinding
    private lateinit var botWarden: BotWarden
    /**
     * The adapter's rows: the view model's latest messages followed by every debug message.
     */
    private val items = mutableListOf<MessageViewState>()
    /**
     * Kept apart so each messages update can append them again after the fresh list.
     */
    private val debugMessages = mutableListOf<MessageViewState>()
    private val adapter = MessagesAdapter()

    /**
     * Registered at construction, as the Activity Result API requires before the fragment is
     * created. A cancelled pick gives a null uri and sends nothing, yet the input state is
     * restored either way.
     */
    private val pickFile = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { botWarden.sendUserInput(uri = SUri(it.toString())) }
        botWarden.restoreInputState()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentHcChatBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val theme = themeController.theme
        // Colours are read from the theme once, when the view is created.
        binding.root.setBackgroundColor(theme.chatArea.backgroundColor)
        binding.inputView.setBackgroundColor(theme.messageArea.backgroundColor)
        binding.inputView.editText.setTextColor(theme.messageArea.inputFieldTextColor)
        binding.inputView.editText.setHintTextColor(theme.messageArea.inputFieldTextHintColor)
        binding.messages.layoutManager = LinearLayoutManager(requireContext()).apply { stackFromEnd = true }
        binding.messages.adapter = adapter

        // Must exist before the listeners below, the pickFile callback and the observers use it;
        // it is tied to the view lifecycle, not the fragment's.
        botWarden = BotWarden(viewLifecycleOwner, binding, viewModel, this, HcLogger())
        binding.inputView.listener = botWarden.messageAreaListener
        binding.additionalChatContainer.listener = botWarden.additionalChatListener
        binding.underKeyboardContainer.listener = botWarden.underChatListener
        binding.inputView.onTextChanged = { botWarden.onInputChanged(it) }
        // Blank input is never sent.
        binding.inputView.onSend = { if (it.isNotBlank()) botWarden.sendUserInput(text = it) }
        // Any MIME type may be picked; the result arrives in pickFile.
        binding.inputView.onAttach = { pickFile.launch("*/*") }

        binding.toolbar.applyTheme(themeController)
        // A positive id shows the numbered title, e.g. 42 formats hc_chat_title with 42; zero or
        // -1, which starts a new chat, shows hc_new_chat.
        binding.toolbar.setTitle(
            if (args.getInt(ARG_CHAT_ID) > 0) getString(R.string.hc_chat_title, args.getInt(ARG_CHAT_ID))
            else getString(R.string.hc_new_chat)
        )
        // The agent count is how many non-null ids newInstance received.
        binding.toolbar.setInfo(args.getInt(ARG_AGENTS), args.getInt(ARG_UNREAD_CHATS))
        binding.toolbar.onBack = { listener()?.closeChatFragment() }
        binding.toolbar.onClose = { listener()?.onChatsListRequested() }

        // Attachment availability is read from the view model's input state before that state is
        // restored.
        botWarden.setWithAttachments(viewModel.getInputState().hasAttachments())
        botWarden.restoreInputState()
        botWarden.setChatClosed(args.getBoolean(ARG_CLOSED))
        // BotWarden applies its state (rating panel, bot input) only in the collector that a lock
        // starts, so one is started here whether or not the bot holds the chat
        botWarden.setBotLocked(true)
        // Then applies the real flag, so for a chat the bot doesn't hold, the lock is taken and
        // released at once.
        botWarden.setBotLocked(args.getBoolean(ARG_BOT_LOCKED))

        // The pre-chat form is built only for a new chat (id of zero or less) when the user has no
        // chats; its callback restores the input state.
        if (args.getInt(ARG_CHAT_ID) <= 0 && !args.getBoolean(ARG_USER_HAVE_CHATS)) {
            HcPreChatForm(this, binding, viewModel, theme, textParsingTools) { botWarden.restoreInputState() }
        }

        // Observing starts last, once BotWarden, the adapter and the toolbar are set up for the
        // observers to use.
        bindViewModel()
    }

    private fun bindViewModel() = with(viewModel) {
        val owner = viewLifecycleOwner
        // Each list replaces the rows wholesale, so the whole adapter is refreshed and scrolled to
        // the last row.
        messages.observe(owner) { messages ->
            items.clear()
            messages.mapTo(items) { MessageViewState.Message(it) }
            items += debugMessages
            adapter.notifyDataSetChanged()
            binding.messages.scrollToPosition(items.size - 1)
            // A last message not from the customer, or an empty list, clears the typing label.
            if (messages.lastOrNull()?.from != MessageModel.From.CUSTOMER) onUserModel(null)
        }
        chat.observe(owner) { chat ->
            botWarden.setChatClosed(chat.isClosed)
            // Only a release is handled here, when the chat is no longer bot-held but BotWarden
            // still is; locking arrives through botQuestion.
            if (!chat.isLockedByBot && botWarden.isBotLocked()) {
                botWarden.setBotLocked(false)
                // Drops the bot's pending question, so the normal input returns
                botWarden.resetBot()
                botWarden.refreshBotInput()
            }
        }
        botQuestion.observe(owner) { message ->
            botWarden.setBotAgent(message.agentId)
            botWarden.setBotLocked(true)
            // A question without parameters still sets the agent and the lock but leaves
            // BotWarden's previous parameters.
            botWarden.setBotParameters(message.botParameters ?: return@observe)
        }
        rating.observe(owner) { botWarden.setRating(it.isVisible, it.type, it.isInverted) }
        teamOnline.observe(owner) {
            // BotWarden leaves the toolbar alone while the bot holds the chat
            binding.toolbar.setTeamOnline(it)
            botWarden.setOnline(it)
        }
        debugVisible.observe(owner) { botWarden.setDebugVisible(it) }
    }

    /**
     * Null while detached or when the activity doesn't implement Listener.
     */
    private fun listener() = activity as? Listener

    // ---------------------------
    // BotWarden.Listener
    // ---------------------------

    override fun onUserModel(userModel: HcUserModel?) {
        // Null clears the typing label; a user without a name shows as hc_bot.
        binding.toolbar.setTypingUser(userModel?.let { it.name ?: getString(R.string.hc_bot) })
    }

    override fun onMessage(state: MessageViewState) {
        // Kept for later refreshes and shown now as one inserted row at the end.
        debugMessages += state
        items += state
        adapter.notifyItemInserted(items.size - 1)
        binding.messages.scrollToPosition(items.size - 1)
    }

    /** The debug view takes the keypad's place, so it opens only while the bot isn't asking. */
    override fun canShowDebug() = !botWarden.isBotLocked()

    /**
     * A null message falls back to the general error text.
     */
    override fun onError(message: String?) {
        Toast.makeText(requireContext(), message ?: getString(R.string.hc_error_general), Toast.LENGTH_SHORT).show()
    }

    // ---------------------------
    // HcMessageView.Listener
    // ---------------------------

    override fun onPartDismissed(canceledByUser: Boolean) = Unit

    /**
     * Picks the text to copy for a part, e.g. an image's URL or else its URI, or an article's URL
     * or else its title; location, story, quote and null parts copy nothing.
     */
    override fun onPart(concreteContent: MessagePart?) {
        val text = when (concreteContent) {
            is MessagePart.Text -> concreteContent.richValue
            is MessagePart.Emoji -> concreteContent.value
            is MessagePart.Code -> concreteContent.value
            is MessagePart.Video -> concreteContent.url
            is MessagePart.File -> concreteContent.file
            is MessagePart.Image -> concreteContent.url ?: concreteContent.uri?.value
            is MessagePart.Article -> concreteContent.article.url ?: concreteContent.article.title
            else -> null
        }
        copy(text ?: return)
    }

    /**
     * The remote URL wins over the local URI.
     */
    override fun onImage(imageUrl: String?, uri: SUri?) {
        open(imageUrl ?: uri?.value)
    }

    override fun onLink(link: Link) = open(link.url)

    override fun onLinkLongClick(link: Link) = copy(link.url)

    override fun onFile(file: MessagePart.File) = open(file.file)

    override fun loadUrl(url: String, callback: (kbOut: KbOutModel) -> Unit) = viewModel.loadUrl(url, callback)

    override fun loadArticle(articleId: Int, callback: (kbOut: KbOutModel) -> Unit) =
        viewModel.loadArticle(articleId, callback)

    override fun onArticle(article: MessageModel.Article) = open(article.url)

    /**
     * Opens nothing for a null preview or URL.
     */
    override fun onVideoPreview(videoModel: VideoPreviewModel?) = open(videoModel?.url)

    /**
     * Null URLs are ignored; startActivity throws ActivityNotFoundException when no app handles
     * the URI.
     */
    internal fun open(url: String?) {
        url ?: return
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    internal fun copy(text: CharSequence) {
        val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text))
    }

    /**
     * Rows are bare FrameLayouts; every bind inflates a new HcMessageView into them, so no message
     * view is reused.
     */
    private inner class MessagesAdapter : RecyclerView.Adapter<MessageHolder>() {
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = MessageHolder(FrameLayout(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })

        override fun onBindViewHolder(holder: MessageHolder, position: Int) {
            val message = items[position].message
            // Only a customer message that isn't a debug message counts as the user's; debug rows
            // are drawn as incoming whoever sent them.
            val author = message.from == MessageModel.From.CUSTOMER && items[position] !is MessageViewState.DebugMessage
            val bubbleColor = themeController.getColor(
                if (author) "chatArea.outcomingBubbleColor" else "chatArea.incomingBubbleColor"
            )
            // Inflated, so that its text sizes come from the styled attributes
            val inflater = LayoutInflater.from(holder.root.context)
            val messageView = (inflater.inflate(R.layout.hc_view_message, holder.root, false) as HcMessageView).apply {
                this.author = author
                isPrivate = message.isPrivate
                // Taps on a link also count as clicks on the message's broadcast
                textListener = object : HcMessageView.Listener by this@HcChatFragment {
                    override fun onLink(link: Link) {
                        viewModel.onLinkClicked(message)
                        this@HcChatFragment.onLink(link)
                    }

                    // The message goes from the list when its last part asks to go
                    override fun onPartDismissed(canceledByUser: Boolean) {
                        // Matched by identity, since data-class equality could hit an equal
                        // message at another position.
                        val index = items.indexOfFirst { it.message === message }
                        // The row may be gone already, e.g. after a messages update rebuilt the
                        // list.
                        if (index < 0) return
                        items.removeAt(index)
                        notifyItemRemoved(index)
                    }

                    override fun onPart(concreteContent: MessagePart?) {
                        // A null part stands for the whole message: its raw text, markup included,
                        // is copied.
                        if (concreteContent == null) message.text?.let(::copy)
                        else this@HcChatFragment.onPart(concreteContent)
                    }
                }
                background = themeController.createSolidDrawable(bubbleColor)
                onThemeChanged(themeController)
                renderParts(textParsingTools.toParts(message), message.chatId.toString())
            }
            // Drops the previous message view before adding the new one.
            holder.root.removeAllViews()
            // The user's bubbles sit at the end side, all others at the start.
            holder.root.addView(messageView, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                if (author) Gravity.END else Gravity.START
            ))
        }
    }

    private class MessageHolder(val root: FrameLayout) : RecyclerView.ViewHolder(root)

    companion object {
        private const val ARG_CHAT_ID = "chatId"
        private const val ARG_AGENTS = "agents"
        private const val ARG_CLOSED = "isClosed"
        private const val ARG_BROADCAST = "isBroadcastChat"
        private const val ARG_USER_HAVE_CHATS = "isUserHaveChats"
        private const val ARG_BOT_LOCKED = "isBotLockedChat"
        private const val ARG_UNREAD_CHATS = "unreadChatsCount"

        fun newInstance(
            chatId: Int,
            agents: Set<Int?>?,
            isClosed: Boolean,
            isBroadcastChat: Boolean,
            isUserHaveChats: Boolean,
            isBotLockedChat: Boolean,
            unreadChatsCount: Int
        ) = HcChatFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_CHAT_ID, chatId)
                // Only the count of non-null agent ids is stored; a null set gives 0.
                putInt(ARG_AGENTS, agents?.filterNotNull()?.size ?: 0)
                putBoolean(ARG_CLOSED, isClosed)
                putBoolean(ARG_BROADCAST, isBroadcastChat)
                putBoolean(ARG_USER_HAVE_CHATS, isUserHaveChats)
                putBoolean(ARG_BOT_LOCKED, isBotLockedChat)
                putInt(ARG_UNREAD_CHATS, unreadChatsCount)
            }
        }
    }
}
