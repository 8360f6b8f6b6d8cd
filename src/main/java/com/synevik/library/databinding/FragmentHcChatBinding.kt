/*
 * Inflates the chat fragment layout and resolves by id its toolbar, the message and pre-chat form
 * lists, the debug view, the input and the two additional chat containers, once, when the binding
 * is built. HcChatFragment creates it in onCreateView and wires these views to BotWarden and its
 * adapter.
 */
package com.synevik.library.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.utils.views.additional_chat_container.AdditionalChatContainer
import com.synevik.library.utils.views.additional_chat_container.UnderKeyboardAdditionalChatContainer
import com.synevik.library.utils.views.debug.DebugView
import com.synevik.library.utils.views.input.HcInputView
import com.synevik.library.utils.views.toolbar.HcToolbarView

/** The views of fragment_hc_chat, as view binding would generate them. */
internal class FragmentHcChatBinding private constructor(val root: LinearLayout) {
    val toolbar: HcToolbarView = root.findViewById(R.id.toolbar)
    val messages: RecyclerView = root.findViewById(R.id.messages)
    val preChatForm: RecyclerView = root.findViewById(R.id.pre_chat_form)
    val debugView: DebugView = root.findViewById(R.id.debug_view)
    val additionalChatContainer: AdditionalChatContainer = root.findViewById(R.id.additional_chat_container)
    val inputView: HcInputView = root.findViewById(R.id.input_view)
    val underKeyboardContainer: UnderKeyboardAdditionalChatContainer = root.findViewById(R.id.under_keyboard_container)

    companion object {
        // Callers pass false, as HcChatFragment does: with true the inflater returns the parent
        // itself, which the LinearLayout cast then receives.
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            FragmentHcChatBinding(inflater.inflate(R.layout.fragment_hc_chat, parent, attachToParent) as LinearLayout)
    }
}
