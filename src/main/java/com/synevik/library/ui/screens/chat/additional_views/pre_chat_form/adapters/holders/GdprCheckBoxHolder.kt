/*
 * Renders the GDPR consent row: a checkbox image next to a sentence whose embedded link text is
 * made clickable and colored. The holder keeps its own checked flag. setChecked updates the flag
 * and the image. Taps on the image, or on the text outside the link, go through dispatchToggle,
 * which flips the flag and reports the new value to the adapter listener. resetTint and
 * setTintColor let the adapter recolor the image and text together.
 */
package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.holders

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.databinding.LayoutHcPreChatCheckboxBinding
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.adapters.PreChatFormAdapter
import com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models.PreChatItem
import com.synevik.library.utils.theme_controller.HcColorDelegate

internal class GdprCheckBoxHolder(itemView: View, private val theme: HCTheme) : RecyclerView.ViewHolder(itemView) {

    private val binding = LayoutHcPreChatCheckboxBinding.bind(itemView)

    /**
     * This state belongs to the holder, not to the PreChatItem. bind reapplies this value rather
     * than reading anything from the item.
     */
    private var checked: Boolean = false

    private fun toggle() = setChecked(checked.not())

    fun bind(item: PreChatItem, listener: PreChatFormAdapter.Listener) = with(binding) {
        val preChatTheme = theme.preChatTheme
        val themeColor = preChatTheme.inputFieldTextColor
        image.setColorFilter(PorterDuffColorFilter(themeColor, PorterDuff.Mode.SRC_IN))
        image.setOnClickListener { onCheckboxClick(this@GdprCheckBoxHolder, listener, item, it) }

        val gdpr = root.context.getString(R.string.hc_pre_chat_gdpr_link_text)

        val gdprText =
            SpannableStringBuilder(root.context.getString(R.string.hc_pre_chat_gdpr, gdpr))
        // indexOf finds the first occurrence of the link text inside the formatted sentence. Both
        // spans then cover the range from that index to index plus the link length.
        val linkStartIndex = gdprText.indexOf(gdpr)
        // Precedence is the custom main color, then the pre-chat link color if it is non-null,
        // then the input field text color. The elvis operator applies only to the else branch.
        val linkTextColor =
            if (theme.usesCustomMainColor()) theme.mainColor
            else theme.preChatTheme.gdprLinkTextColor
                ?: theme.preChatTheme.inputFieldTextColor
        // Tapping inside this range reports the item through onGdprLinkClicked instead of toggling
        // the box.
        gdprText.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    listener.onGdprLinkClicked(item)
                }
            },
            linkStartIndex,
            linkStartIndex + gdpr.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        gdprText.setSpan(
            ForegroundColorSpan(linkTextColor),
            linkStartIndex,
            linkStartIndex + gdpr.length,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        text.text = gdprText
        text.setTextColor(themeColor)
        text.setHintTextColor(preChatTheme.inputFieldTextHintColor)
        // The ClickableSpan only receives taps when LinkMovementMethod is installed. This is also
        // what sets a selection on the link, which onTextClick checks.
        text.movementMethod = LinkMovementMethod.getInstance()
        text.setOnClickListener {
            onTextClick(
                this,
                this@GdprCheckBoxHolder,
                listener,
                item,
                themeColor,
                it
            )
        }

        // Redraws the image from the holder's stored flag. A rebind therefore shows the last state
        // set on this holder.
        setChecked(this@GdprCheckBoxHolder.checked)
    }

    private fun onCheckboxClick(
        holder: GdprCheckBoxHolder,
        listener: PreChatFormAdapter.Listener,
        item: PreChatItem,
        view: View
    ) {
        holder.dispatchToggle(listener, item)
    }

    private fun onTextClick(
        binding: LayoutHcPreChatCheckboxBinding,
        holder: GdprCheckBoxHolder,
        listener: PreChatFormAdapter.Listener,
        item: PreChatItem,
        themeColor: Int,
        view: View
    ) {
        val startSelection = binding.text.selectionStart
        val endSelection = binding.text.selectionEnd
        // A click on the link selects it; only clicks on the plain text toggle the box
        if (startSelection == -1 && endSelection == -1) {
            holder.dispatchToggle(listener, item)
            // After a toggle, the theme color is applied only if the box is now checked.
            // Unchecking leaves the current tint as it is.
            if (holder.checked) holder.setTintColor(themeColor)
        }
    }

    private fun dispatchToggle(
        listener: PreChatFormAdapter.Listener,
        item: PreChatItem
    ) {
        // The flag is flipped before notifying. For example, false becomes true and the listener
        // gets onGdprCheckedChanged(item, true).
        toggle()
        listener.onGdprCheckedChanged(item, checked)
    }

    fun setChecked(checked: Boolean) {
        this.checked = checked
        // Only the flag and the drawable change here, and no listener is called. The adapter can
        // therefore set state without triggering a callback.
        binding.image.setImageResource(if (checked) R.drawable.ic_check_box else R.drawable.ic_check_box_blank)
    }

    fun resetTint() {
        // Restores the default tint from HcColorDelegate to both the image and the text.
        applyColor(HcColorDelegate.defaultTintColor)
    }

    fun setTintColor(color: Int) {
        applyColor(color)
    }

    private fun applyColor(color: Int) = with(binding) {
        // The same color goes to the image filter and to the base text color. The link range keeps
        // its ForegroundColorSpan color, which overrides the base text color.
        image.setColorFilter(PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN))
        text.setTextColor(color)
    }

}
