package com.synevik.library.utils.views.input

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.KeyEvent
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.core.widget.doAfterTextChanged
import com.synevik.library.R
import com.synevik.library.ui.models.messages.MessageModel.AnswerVariant
import com.synevik.library.ui.models.messages.MessageModel.BotParameters
import com.synevik.library.ui.models.messages.MessageModel.BotParameters.FieldType
import com.synevik.library.utils.extensions.dp
import com.synevik.library.utils.views.hcTextButton

/**
 * The chat's input area: a row of answer buttons for bot questions, the editor row (attach, edit,
 * send) and a "chat closed" text. [setState] picks what shows.
 */
class HcInputView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    var listener: Listener? = null
    var onSend: ((String) -> Unit)? = null
    var onAttach: (() -> Unit)? = null
    var onTextChanged: ((Editable?) -> Unit)? = null

    val answersContainer = LinearLayout(context).apply { orientation = VERTICAL; isVisible = false }
    val attachButton = context.hcTextButton("+", "attach") { onAttach?.invoke() }
    val editText = EditText(context).apply {
        tag = "edit"
        doAfterTextChanged { onTextChanged?.invoke(it) }
    }
    val sendButton = context.hcTextButton("➤", "send") { onSend?.invoke(editText.text.toString()) }
    val closedText = TextView(context).apply {
        tag = "closed"
        setText(R.string.hc_input_chat_closed)
        val padding = context.dp(12)
        setPadding(padding, padding, padding, padding)
        isVisible = false
    }
    private val editorRow = LinearLayout(context).apply {
        addView(attachButton)
        addView(editText, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(sendButton)
    }

    val text: Editable? get() = editText.text

    init {
        orientation = VERTICAL
        addView(answersContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(editorRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(closedText)
        setState(InputState.INPUT_ONLY)
    }

    /** Inserts at the cursor while the field is focused, else appends; the cursor goes after it. */
    fun insertText(value: String) {
        val editable = editText.text ?: return
        val focused = editText.isFocused
        val start = if (focused) minOf(editText.selectionStart, editText.selectionEnd).coerceAtLeast(0) else editable.length
        val end = if (focused) maxOf(editText.selectionStart, editText.selectionEnd, start) else start
        editable.replace(start, end, value)
        // An input filter (e.g. digits only) may drop the text, so the cursor is kept in range.
        editText.setSelection((start + value.length).coerceAtMost(editable.length))
    }

    /** Hands a key event (e.g. DEL) to the field; an unfocused field acts at its end. */
    fun sendKeyEvent(event: KeyEvent) {
        if (!editText.isFocused) editText.setSelection(editText.length())
        editText.dispatchKeyEvent(event)
    }

    fun setText(value: String) {
        editText.setText(value)
        editText.setSelection(editText.length())
    }

    fun hide() {
        isVisible = false
    }

    fun show() {
        isVisible = true
    }

    fun setHint(hint: String?) {
        editText.hint = hint
    }

    /** A null value leaves the field as it is. */
    fun setPreselectedText(value: String?) {
        value?.let { setText(it) }
    }

    /** Shows the answers as buttons in place of the editor; a tap reports the variant. */
    fun showParameters(parameters: BotParameters) {
        answersContainer.removeAllViews()
        parameters.answers.orEmpty().forEach { variant ->
            answersContainer.addView(
                context.hcTextButton(variant.label, "answer_${variant.value}") { listener?.onAnswer(variant) },
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = context.dp(4) }
            )
        }
        answersContainer.isVisible = true
        editorRow.isVisible = false
        closedText.isVisible = false
        show()
    }

    fun setInputType(type: Int) {
        editText.inputType = type
    }

    /** Shows the view with the parts of [state]; answer buttons always go. */
    fun setState(state: InputState) {
        answersContainer.isVisible = false
        editorRow.isVisible = state == InputState.INPUT_ONLY || state == InputState.INPUT_WITH_ATTACHMENTS
        attachButton.isVisible = state.hasAttachments()
        closedText.isVisible = state == InputState.CLOSED
        show()
    }

    fun clear() {
        editText.text?.clear()
    }

    interface Listener {
        fun onAnswer(item: AnswerVariant)
    }

    enum class InputState {
        NONE, INPUT_ONLY, INPUT_WITH_ATTACHMENTS, CLOSED;

        fun hasAttachments() = this == INPUT_WITH_ATTACHMENTS

        companion object {
            fun fromFieldType(type: FieldType): InputState = when (type) {
                FieldType.INT, FieldType.FLOAT, FieldType.STRING, FieldType.URL, FieldType.DATE -> INPUT_ONLY
                else -> NONE
            }
        }
    }
}
