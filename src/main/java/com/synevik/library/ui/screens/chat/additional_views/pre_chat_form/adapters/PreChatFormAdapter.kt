/*
 * Shows a fixed list of PreChatItem rows in a RecyclerView. Each row's Type maps to a view type by
 * its ordinal and back again, so each type gets its own layout and holder class. Holders pass user
 * actions to the Listener, which the form implements. positionOf lets the owner find a row's
 * position. The owner can then look up its holder and change how it looks after binding.
 */
package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.databinding.LayoutHcPreChatCheckboxBinding
import com.synevik.library.databinding.LayoutHcPreChatPickerBinding
import com.synevik.library.databinding.LayoutHcPreChatWelcomeMessageBinding
import com.synevik.library.repository.models.mappers.messages.utils.TextParsingTools
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.holders.ButtonHolder
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.holders.GdprCheckBoxHolder
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.holders.PickerHolder
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.holders.TitleHolder
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models.PreChatItem

/** The pre-chat form: one view type per [PreChatItem.Type], each with its own holder. */
internal class PreChatFormAdapter(
    private val theme: HCTheme,
    private val textParsingTools: TextParsingTools,
    private val items: List<PreChatItem>,
    private val listener: Listener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Called by the holders. The pre-chat form implements it to handle consent, department
     * picking, links and Continue.
     */
    interface Listener {
        fun onContinueClicked()
        fun onGdprLinkClicked(item: PreChatItem)
        fun onGdprCheckedChanged(item: PreChatItem, checked: Boolean)
        fun onPickerClicked(type: PreChatItem.Type)
        fun onLinkClicked(url: String)
        fun onLinkLongClicked(path: String)
    }

    override fun getItemCount() = items.size

    /**
     * The enum ordinal is the view type; GDPR_CHECKBOX gives 2. onCreateViewHolder maps it back
     * with values()[viewType], so both directions use the same order.
     */
    override fun getItemViewType(position: Int) = items[position].type().ordinal

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The when covers every Type and has no else branch. A new Type will not compile until it
        // gets a holder here.
        return when (PreChatItem.Type.values()[viewType]) {
            PreChatItem.Type.WELCOME_TITLE ->
                TitleHolder(LayoutHcPreChatWelcomeMessageBinding.inflate(inflater, parent, false).root, theme)
            PreChatItem.Type.DEPARTMENT_PICKER ->
                PickerHolder(LayoutHcPreChatPickerBinding.inflate(inflater, parent, false).root, theme)
            PreChatItem.Type.GDPR_CHECKBOX ->
                GdprCheckBoxHolder(LayoutHcPreChatCheckboxBinding.inflate(inflater, parent, false).root, theme)
            PreChatItem.Type.CONTINUE_BUTTON ->
                ButtonHolder(inflater.inflate(R.layout.layout_hc_pre_chat_button, parent, false), theme)
        }
    }

    /**
     * Holders are bound by their class. TitleHolder and ButtonHolder do not receive the item, only
     * the tools and the listener.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is TitleHolder -> holder.bind(textParsingTools, listener)
            is PickerHolder -> holder.bind(item, listener)
            is GdprCheckBoxHolder -> holder.bind(item, listener)
            is ButtonHolder -> holder.bind(listener)
        }
    }

    /** Adapter position of the first item of [type], or -1; for findViewHolderForAdapterPosition. */
    fun positionOf(type: PreChatItem.Type) = items.indexOfFirst { it.type() == type }

    companion object {
        /** Welcome text, department picker, GDPR checkbox and continue button. */
        fun defaultItems() = listOf(
            PreChatItem(PreChatItem.Type.WELCOME_TITLE),
            PreChatItem(PreChatItem.Type.DEPARTMENT_PICKER, titleRes = R.string.hc_pre_chat_department),
            PreChatItem(PreChatItem.Type.GDPR_CHECKBOX),
            PreChatItem(PreChatItem.Type.CONTINUE_BUTTON)
        )
    }
}
