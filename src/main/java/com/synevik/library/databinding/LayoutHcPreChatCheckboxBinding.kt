/*
 * Wraps the pre-chat checkbox row: bind() casts an existing view to LinearLayout and finds its
 * image and text, and inflate() creates the row and hands it to bind().
 */
package com.synevik.library.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.synevik.library.R

/** Written by hand as AGP would generate it for layout_hc_pre_chat_checkbox.xml. */
class LayoutHcPreChatCheckboxBinding private constructor(
    val root: LinearLayout,
    val image: ImageView,
    val text: TextView
) {
    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutHcPreChatCheckboxBinding(
            view as LinearLayout,
            view.findViewById(R.id.image),
            view.findViewById(R.id.text)
        )

        /**
         * Inflated unattached and added to parent by hand only when asked, so the binding's root
         * is the row either way; a null parent attaches nothing.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.layout_hc_pre_chat_checkbox, parent, false)
                .also { if (attachToParent) parent?.addView(it) })
    }
}
