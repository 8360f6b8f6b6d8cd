/*
 * A hidden vertical menu of three text buttons. show and clear only toggle its visibility and
 * leave the buttons in place. Each button's tag equals its type string, and a tap hands the
 * listener a Bundle holding that string under "type".
 */
package com.synevik.library.utils.views.debug

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import com.synevik.library.R
import com.synevik.library.utils.extensions.dp
import com.synevik.library.utils.views.hcTextButton

/** Debug menu; each item posts a Bundle whose "type" names it (the item's tag is that type). */
class DebugView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private var listener: Listener? = null

    init {
        orientation = VERTICAL
        listOf(
            R.string.hc_debug_show_user_data to "MENU_SHOW_USER_DATA_VALUE",
            R.string.hc_debug_show_sdk_data to "MENU_SHOW_SDK_DATA",
            R.string.hc_debug_connection_status to "MENU_SHOW_CONNECTION_STATUS"
        ).forEach { (title, type) ->
            addView(
                context.hcTextButton(context.getString(title), type) {
                    // The listener is read at tap time, so setListener can replace it after the
                    // buttons exist. Setting it to null drops taps.
                    listener?.onDebugItem(bundleOf("type" to type))
                },
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = context.dp(2) }
            )
        }
        // Starts hidden; only show makes it visible.
        isVisible = false
    }

    fun show() {
        isVisible = true
    }

    fun clear() {
        isVisible = false
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    interface Listener {
        fun onDebugItem(item: Bundle)
    }
}
