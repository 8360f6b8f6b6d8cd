/*
 * Binds a pre-chat picker row: a text field showing the item's title, a drop-down indicator and a
 * progress indicator, all colored from the pre-chat theme. A tap passes only the item's type to
 * the listener. The adapter can then replace the shown text through setDepartmentName and switch
 * between the indicator and the progress view through setLoading.
 */
package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.holders

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.databinding.LayoutHcPreChatPickerBinding
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.PreChatFormAdapter
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models.PreChatItem

internal class PickerHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {

    private val binding = LayoutHcPreChatPickerBinding.bind(itemView)

    fun bind(item: PreChatItem, listener: PreChatFormAdapter.Listener) = with(binding) {
        val preChatTheme = theme.preChatTheme
        // A title resource takes priority. item.title() is used only when titleRes() returns null.
        val text = item.titleRes()
            ?.let { titleRes -> root.context.getString(titleRes) }
            ?: item.title()
        picker.text = text
        picker.setTextColor(preChatTheme.inputFieldTextColor)
        picker.setBackgroundResource(preChatTheme.inputFieldBackgroundDrawableRes)
        picker.setHintTextColor(preChatTheme.inputFieldTextHintColor)
        picker.setOnClickListener { onPickerClick(listener, item, it) }

        val themeColor = preChatTheme.inputFieldTextColor
        pickerIndicator.setColorFilter(PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_IN))
        // The progress indicator uses the hint color, while the drop-down arrow uses the text
        // color.
        progressIndicator.setIndicatorColor(preChatTheme.inputFieldTextHintColor)
    }

    private fun onPickerClick(listener: PreChatFormAdapter.Listener, item: PreChatItem, view: View) {
        listener.onPickerClicked(item.type())
    }

    fun setDepartmentName(departmentName: String) {
        // Overwrites the title set in bind. A later bind on this holder puts the item's title
        // back.
        binding.picker.text = departmentName
    }

    fun setLoading(loading: Boolean) = with(binding) {
        // The two views are kept mutually exclusive. When loading is true the progress view shows
        // and the arrow is hidden; when it is false, the reverse.
        progressIndicator.visibility = if (loading) View.VISIBLE else View.GONE
        pickerIndicator.visibility = if (loading) View.GONE else View.VISIBLE
    }

}
