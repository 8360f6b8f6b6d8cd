/*
 * Inflates the chat activity layout and looks up its chat view, bottom outline, navigationChatKb
 * layout and branding view by id once, when the binding is built.
 */
package com.synevik.library.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.synevik.library.R
import com.synevik.library.utils.views.branding.HcBrandingView
import com.synevik.library.utils.views.chat.HcChatView

/** The views of activity_hc_chat, as view binding would generate them. */
internal class ActivityHcChatBinding private constructor(val root: LinearLayout) {
    val chatView: HcChatView = root.findViewById(R.id.chat_view)
    val bottomOutline: View = root.findViewById(R.id.bottom_outline)
    val navigationChatKb: LinearLayout = root.findViewById(R.id.navigation_chat_kb)
    val brandingView: HcBrandingView = root.findViewById(R.id.branding_view)

    companion object {
        // With no parent the inflater skips the root's layout_ attributes; the cast throws if the
        // layout's root isn't a LinearLayout.
        fun inflate(inflater: LayoutInflater) =
            ActivityHcChatBinding(inflater.inflate(R.layout.activity_hc_chat, null, false) as LinearLayout)
    }
}
