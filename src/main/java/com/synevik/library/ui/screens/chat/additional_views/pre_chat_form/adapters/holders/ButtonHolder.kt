/*
 * Styles the pre-chat form's continue button from the theme and forwards its taps to the adapter
 * listener. bind casts the item view itself to AppCompatButton, so the view given to this holder
 * must be that button.
 */
package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.holders

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.PreChatFormAdapter
import com.synevik.library.utils.extensions.contrastTextColor

internal class ButtonHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {

    fun bind(listener: PreChatFormAdapter.Listener) {
        val buttonContinue = itemView as AppCompatButton
        // With a custom main color, the current state of the existing background drawable is
        // tinted in place. Otherwise the theme's selector resource replaces the background
        // entirely.
        if (theme.usesCustomMainColor()) {
            buttonContinue.background.current
                .setColorFilter(PorterDuffColorFilter(theme.mainColor, PorterDuff.Mode.SRC_IN))
        } else {
            buttonContinue.setBackgroundResource(theme.preChatTheme.buttonContinueBackgroundSelector)
        }
        // The text color comes from mainColor in both branches, so it contrasts with the main
        // color even when the selector background is used.
        buttonContinue.setTextColor(theme.mainColor.contrastTextColor())
        buttonContinue.setOnClickListener { onContinueClick(listener, it) }
    }

    private fun onContinueClick(listener: PreChatFormAdapter.Listener, view: View) {
        listener.onContinueClicked()
    }

}
