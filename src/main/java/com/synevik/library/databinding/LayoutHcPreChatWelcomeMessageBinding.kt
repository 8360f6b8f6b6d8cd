/*
 * Binds the pre-chat welcome card and its message text, either from an inflated view or by
 * inflating the layout and attaching it on request.
 */
package com.synevik.library.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.synevik.library.R

/** Written by hand as AGP would generate it for layout_hc_pre_chat_welcome_message.xml. */
class LayoutHcPreChatWelcomeMessageBinding private constructor(
    val root: CardView,
    val cMessage: CardView,
    val tvMessage: TextView
) {
    companion object {
        /**
         * The card is the root itself, so root and cMessage are the same CardView.
         */
        @JvmStatic
        fun bind(view: View) =
            LayoutHcPreChatWelcomeMessageBinding(view as CardView, view, view.findViewById(R.id.tvMessage))

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.layout_hc_pre_chat_welcome_message, parent, false)
                .also { if (attachToParent) parent?.addView(it) })
    }
}
