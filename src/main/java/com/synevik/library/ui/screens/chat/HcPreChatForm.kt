/*
 * Shows the pre-chat form in the chat fragment's recycler view and handles the form adapter's
 * callbacks. While the form is up, the chat input stays hidden. The consent state is kept here in
 * isGdprChecked. Continue marks the checkbox in the error color until consent is given, then hides
 * the form and calls onDone. Picking a department fetches the list through the view model and
 * shows it in a dialog. The choice is stored in viewModel.pickedDepartmentId, which sendUserText
 * then sends with each message.
 */
package com.synevik.library.ui.screens.chat

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.synevik.library.R
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.databinding.FragmentHcChatBinding
import com.synevik.library.repository.models.mappers.messages.utils.TextParsingTools
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.PreChatFormAdapter
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.holders.GdprCheckBoxHolder
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.holders.PickerHolder
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models.PreChatItem
import kotlinx.coroutines.launch

/**
 * The pre-chat form over a new chat while the user has no chats: welcome text, department picker
 * and consent. Continue with consent closes it and hands over to the chat input ([onDone]).
 */
internal class HcPreChatForm(
    private val fragment: HcChatFragment,
    private val binding: FragmentHcChatBinding,
    private val viewModel: HcChatViewModel,
    theme: HCTheme,
    textParsingTools: TextParsingTools,
    private val onDone: () -> Unit,
) : PreChatFormAdapter.Listener {

    private val adapter = PreChatFormAdapter(theme, textParsingTools, PreChatFormAdapter.defaultItems(), this)
    private var isGdprChecked = false

    init {
        // The input comes back only through onDone, once consent is given.
        binding.inputView.hide()
        theme.preChatTheme.backgroundColor?.let(binding.preChatForm::setBackgroundColor)
        binding.preChatForm.layoutManager = LinearLayoutManager(fragment.requireContext())
        binding.preChatForm.adapter = adapter
        binding.preChatForm.isVisible = true
    }

    /**
     * The result is null when the row has no bound view holder at the moment or its holder is
     * another class. Every caller checks for null.
     */
    private fun <T> holder(type: PreChatItem.Type): T? {
        @Suppress("UNCHECKED_CAST")
        return binding.preChatForm.findViewHolderForAdapterPosition(adapter.positionOf(type)) as? T
    }

    override fun onContinueClicked() {
        // The error tint stays until the box is checked. onGdprCheckedChanged then resets it.
        if (!isGdprChecked) {
            val errorColor = ContextCompat.getColor(fragment.requireContext(), R.color.hc_error)
            holder<GdprCheckBoxHolder>(PreChatItem.Type.GDPR_CHECKBOX)?.setTintColor(errorColor)
            return
        }
        binding.preChatForm.isVisible = false
        onDone()
    }

    override fun onGdprLinkClicked(item: PreChatItem) = fragment.open(fragment.getString(R.string.hc_privacy_url))

    override fun onGdprCheckedChanged(item: PreChatItem, checked: Boolean) {
        isGdprChecked = checked
        // Unchecking does not tint the box again; the error shows only on the next Continue.
        if (checked) holder<GdprCheckBoxHolder>(PreChatItem.Type.GDPR_CHECKBOX)?.resetTint()
    }

    override fun onPickerClicked(type: PreChatItem.Type) {
        // A picker row without a bound holder ignores the tap. Otherwise it shows loading until
        // the departments arrive.
        val picker = holder<PickerHolder>(type) ?: return
        picker.setLoading(true)
        // The fetch runs in the view's lifecycle scope, so it is cancelled if the view is
        // destroyed before the departments arrive.
        fragment.viewLifecycleOwner.lifecycleScope.launch {
            val departments = viewModel.getDepartments()
            picker.setLoading(false)
            AlertDialog.Builder(fragment.requireContext())
                .setItems(departments.map { it.name }.toTypedArray()) { _, which ->
                    viewModel.pickedDepartmentId = departments[which].id
                    picker.setDepartmentName(departments[which].name)
                }
                .show()
        }
    }

    override fun onLinkClicked(url: String) = fragment.open(url)

    override fun onLinkLongClicked(path: String) = fragment.copy(path)
}
