package com.synevik.library.utils.views

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView
import com.synevik.library.utils.extensions.dp

/** A plain tappable text used as a button by the chat screen views; [tag] lets tests find it. */
internal fun Context.hcTextButton(text: CharSequence, tag: String, onClick: () -> Unit) =
    TextView(this).apply {
        this.text = text
        this.tag = tag
        gravity = Gravity.CENTER
        textSize = 16f
        setTextColor(Color.BLACK)
        setBackgroundColor(Color.rgb(0xE6, 0xE6, 0xE6))
        val padding = dp(10)
        setPadding(padding, padding, padding, padding)
        isClickable = true
        setOnClickListener { onClick() }
    }
