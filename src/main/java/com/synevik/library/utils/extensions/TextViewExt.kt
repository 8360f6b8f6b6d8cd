package com.synevik.library.utils.extensions

import android.os.Handler
import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView

/**
 * Handles touches on the URLSpans of this view's text: a tap on a link calls onClick(url), a press
 * held for the long-press timeout calls onLongClick(url), and a tap outside every link calls
 * onOutsideClick. A long press outside the links goes to the view's own performLongClick().
 */
fun TextView.setLinkListeners(
    onClick: (String) -> Unit,
    onLongClick: (String) -> Unit,
    onOutsideClick: () -> Unit
) {
    val handler = Handler(Looper.getMainLooper())
    var url: String? = null
    var longPressed = false
    val longPress = Runnable {
        longPressed = true
        url?.let(onLongClick) ?: performLongClick()
    }
    setOnTouchListener { _, event ->
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                url = urlAt(event)
                longPressed = false
                handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
            }

            MotionEvent.ACTION_UP -> {
                handler.removeCallbacks(longPress)
                if (!longPressed) url?.let(onClick) ?: onOutsideClick()
            }

            MotionEvent.ACTION_CANCEL -> handler.removeCallbacks(longPress)
        }
        true
    }
}

/** The url of the URLSpan under the event, or null when it falls beside the text or on plain text. */
private fun TextView.urlAt(event: MotionEvent): String? {
    val layout = layout ?: return null
    val spanned = text as? Spanned ?: return null
    val x = event.x - totalPaddingLeft + scrollX
    val y = event.y - totalPaddingTop + scrollY
    if (y < 0 || y > layout.height) return null
    val line = layout.getLineForVertical(y.toInt())
    if (x < layout.getLineLeft(line) || x > layout.getLineRight(line)) return null
    val offset = layout.getOffsetForHorizontal(line, x)
    return spanned.getSpans(offset, offset, URLSpan::class.java).firstOrNull()?.url
}
