/*
 * Gives typed access to the pre-chat picker, a FrameLayout holding the picker text, its indicator
 * icon and a circular progress indicator; bind() works on an inflated view and inflate() creates
 * one first.
 */
package com.synevik.library.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.synevik.library.R

/** Written by hand as AGP would generate it for layout_hc_pre_chat_picker.xml. */
class LayoutHcPreChatPickerBinding private constructor(
    val root: FrameLayout,
    val picker: TextView,
    val pickerIndicator: ImageView,
    val progressIndicator: CircularProgressIndicator
) {
    companion object {
        @JvmStatic
        fun bind(view: View) = LayoutHcPreChatPickerBinding(
            view as FrameLayout,
            view.findViewById(R.id.picker),
            view.findViewById(R.id.pickerIndicator),
            view.findViewById(R.id.progressIndicator)
        )

        /**
         * The view is added to parent only when attachToParent is true and parent isn't null, so
         * the returned root is always the inflated FrameLayout.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            bind(inflater.inflate(R.layout.layout_hc_pre_chat_picker, parent, false)
                .also { if (attachToParent) parent?.addView(it) })
    }
}
