package com.synevik.library.utils.views.additional_chat_container

import android.content.Context
import android.util.AttributeSet
import android.widget.DatePicker
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.synevik.library.R
import com.synevik.library.ui.models.messages.MessageModel.BotParameters.FieldType
import com.synevik.library.utils.views.hcTextButton

/**
 * The space under the input: empty while following the keyboard, or a numeric keypad / date
 * picker shown by [showFor]. Children from a layout XML stay after the panel and are not touched.
 */
class UnderKeyboardAdditionalChatContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    var listener: Listener? = null

    /** Stored only: the container follows show/hide calls either way. */
    private var attachedToKeyboardEvents = true

    private val panel = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        addView(panel, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /** Shows the container without a panel. */
    fun show() {
        panel.removeAllViews()
        isVisible = true
    }

    fun hide() {
        isVisible = false
    }

    fun setAttachedToKeyboardEvents(attached: Boolean) {
        attachedToKeyboardEvents = attached
    }

    /** INT/FLOAT: keypad (keys tagged "key_<text>", "key_backspace"); DATE: picker with OK ("date_ok"). */
    fun showFor(type: FieldType) {
        panel.removeAllViews()
        when (type) {
            FieldType.INT, FieldType.FLOAT -> {
                val keys = listOf("1", "2", "3", "4", "5", "6", "7", "8", "9",
                    if (type == FieldType.FLOAT) "." else "", "0", "⌫")
                keys.chunked(3).forEach { row ->
                    panel.addView(LinearLayout(context).apply {
                        row.forEach { key ->
                            val button = when (key) {
                                "⌫" -> context.hcTextButton(key, "key_backspace") { listener?.onBackspace() }
                                else -> context.hcTextButton(key, "key_$key") { listener?.onText(key) }
                                    .apply { isEnabled = key.isNotEmpty() }
                            }
                            addView(button, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
                        }
                    })
                }
            }

            FieldType.DATE -> {
                val picker = DatePicker(context)
                panel.addView(picker)
                panel.addView(context.hcTextButton(context.getString(R.string.hc_date_ok), "date_ok") {
                    listener?.onDate(picker.year, picker.month + 1, picker.dayOfMonth)
                })
            }

            else -> return
        }
        isVisible = true
    }

    interface Listener {
        fun onText(value: String)
        fun onBackspace()
        fun onDate(year: Int, month: Int, day: Int)
    }
}
