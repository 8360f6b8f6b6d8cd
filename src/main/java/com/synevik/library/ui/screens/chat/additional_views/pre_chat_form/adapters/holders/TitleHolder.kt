/*
 * Shows the fixed pre-chat welcome message in a card styled from the pre-chat theme. The message
 * string is run through TextParsingTools with the AGENT sender. The spanned result is displayed,
 * and link taps and long presses in it are forwarded to the adapter listener.
 */
package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.databinding.LayoutHcPreChatWelcomeMessageBinding
import com.synevik.library.repository.models.mappers.messages.utils.TextParsingTools
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.PreChatFormAdapter
import com.synevik.library.utils.extensions.getFontCompat
import com.synevik.library.utils.extensions.setLinkListeners

internal class TitleHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {

    private val binding = LayoutHcPreChatWelcomeMessageBinding.bind(itemView)

    fun bind(textParsingTools: TextParsingTools, listener: PreChatFormAdapter.Listener) = with(binding) {
        val preChatTheme = theme.preChatTheme
        cMessage.setCardBackgroundColor(preChatTheme.messageBackgroundColor)
        val text = root.context.getString(R.string.hc_pre_chat_message)
        tvMessage.typeface = tvMessage.context.getFontCompat(R.font.open_sans_regular)
        tvMessage.setTextColor(preChatTheme.messageTextColor)
        // Links share the message text color, so they stand out only through the styling the
        // parser applies.
        tvMessage.setLinkTextColor(preChatTheme.messageTextColor)
        // The raw string resource is parsed on every bind. Only the spanned text from the renderer
        // is used.
        val renderer = textParsingTools.parse(text, MessageModel.From.AGENT)
        tvMessage.text = renderer.spannedText()
        tvMessage.setLinkListeners(
            { url -> listener.onLinkClicked(url) },
            { path -> listener.onLinkLongClicked(path) },
            { }
        )
    }

}
