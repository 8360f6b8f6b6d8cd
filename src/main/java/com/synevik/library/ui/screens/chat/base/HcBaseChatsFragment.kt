/*
 * Shows a new-chat button above the user's chats, with the layout built in code. The list comes
 * from the activity-scoped SyneVikMainViewModel and is observed into a small adapter; onSelected
 * asks for a reload. Taps go to the hosting activity through Listener.openChat. A new chat is
 * opened with a null id and a flag telling whether the user already has chats. An existing chat is
 * opened with its id, agents and its closed, broadcast and bot-lock flags. Both pass the number of
 * unread chats. If the activity does not implement Listener, taps do nothing.
 */
package com.synevik.library.ui.screens.chat.base

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.ui.models.chat.ChatData
import com.synevik.library.ui.screens.main.SyneVikMainViewModel
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.theme_controller.ThemeController
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel

/** The user's chats, newest first, kept current by the main view model; a tap opens one. */
internal class HcBaseChatsFragment : Fragment() {

    /**
     * Scoped to the activity, so the chat list and the unread count are shared with the activity
     * and other fragments there.
     */
    private val viewModel: SyneVikMainViewModel by activityViewModel()
    private val themeController: ThemeController by inject()
    private val adapter = ChatsAdapter()

    interface Listener {
        fun openChat(
            chatId: Int?,
            agents: Set<Int?>? = null,
            isClosed: Boolean = false,
            isTablet: Boolean = false,
            isBroadcastChat: Boolean = false,
            isUserHaveChats: Boolean = true,
            isBotLockedChat: Boolean = false,
            mediaData: Uri? = null,
            textData: String? = null,
            withSlideAnimation: Boolean = true,
            unreadChatsCount: Int = 0
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        // The text color is worked out once when the view is created, as the contrast color of the
        // chat area background.
        val textColor = themeController.getContrastColor(themeController.theme.chatArea.backgroundColor)
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(Button(context).apply {
                setText(R.string.hc_new_chat)
                tag = "new_chat"
                setOnClickListener { openNewChat() }
            })
            addView(RecyclerView(context).apply {
                tag = "chats"
                layoutManager = LinearLayoutManager(context)
                adapter = this@HcBaseChatsFragment.adapter
            }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            // Holders read textColor when they are created. It is set here, before the first
            // layout pass creates any, so a later change would only affect new holders.
            adapter.textColor = textColor
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Each emission replaces the whole list and redraws every row.
        viewModel.chats.observe(viewLifecycleOwner) { adapter.submit(it) }
    }

    fun onSelected() {
        viewModel.loadChats()
    }

    private fun listener() = activity as? Listener

    private fun openNewChat() {
        // Whether the user has chats comes from the list the adapter holds now. It is false while
        // that list is empty, including before the first emission.
        listener()?.openChat(chatId = null, isUserHaveChats = adapter.chats.isNotEmpty(), unreadChatsCount = unreadChats())
    }

    private fun openChat(chat: ChatData) {
        listener()?.openChat(
            chatId = chat.id,
            agents = chat.communicatedAgents,
            isClosed = chat.isClosed,
            isBroadcastChat = chat.isBroadcast,
            isBotLockedChat = chat.isLockedByBot,
            unreadChatsCount = unreadChats()
        )
    }

    /**
     * Gives 0 while the count has no value yet.
     */
    private fun unreadChats() = viewModel.unreadChats.value ?: 0

    private inner class ChatsAdapter : RecyclerView.Adapter<ChatHolder>() {
        var chats: List<ChatData> = emptyList()
        var textColor = 0

        fun submit(chats: List<ChatData>) {
            this.chats = chats
            notifyDataSetChanged()
        }

        override fun getItemCount() = chats.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ChatHolder(TextView(parent.context).apply {
            val padding = context.dpToPx(12)
            setPadding(padding, padding, padding, padding)
            setTextColor(textColor)
        })

        override fun onBindViewHolder(holder: ChatHolder, position: Int) {
            val chat = chats[position]
            // For chat 7 with 3 unread messages and last message "Hi", the row reads the
            // hc_chat_title text for 7, then " (3)", a line break, then "Hi".
            val unread = if (chat.getHasUnreadMessages()) " (${chat.unreadMessagesCount})" else ""
            holder.text.text = getString(R.string.hc_chat_title, chat.id) + unread + "\n" + (chat.lastMessage?.text ?: "")
            // The listener is set again on each bind, so a recycled row opens the chat it shows
            // now.
            holder.text.setOnClickListener { openChat(chat) }
        }
    }

    private class ChatHolder(val text: TextView) : RecyclerView.ViewHolder(text)

    companion object {
        fun newInstance() = HcBaseChatsFragment()
    }
}
