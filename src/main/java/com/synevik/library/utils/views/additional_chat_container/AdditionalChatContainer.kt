/*
 * A vertical panel with three stacked children, the offline text, a rating button row and a date
 * hint, whose visibility is driven by setState. setState records the state, shows the child that
 * matches it, rebuilds the rating buttons from scratch, and shows the container for every state
 * except NONE and HIDDEN. showDatePicker shows the date hint on top of whatever state is current,
 * and the next setState hides it again. Rating taps are passed to the listener.
 */
package com.synevik.library.utils.views.additional_chat_container

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.synevik.library.R
import com.synevik.library.utils.extensions.dp
import com.synevik.library.utils.views.hcTextButton

/** Panel above the input: the offline banner, the 3- or 5-point rating row or the date hint. */
class AdditionalChatContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    /**
     * Read when a rating button is tapped, so a listener set after setState still receives the
     * taps.
     */
    var listener: Listener? = null

    private var state = State.NONE

    private fun message(textRes: Int) = TextView(context).apply {
        setText(textRes)
        setTextColor(Color.rgb(0x33, 0x33, 0x33))
        gravity = Gravity.CENTER
        val padding = context.dp(8)
        setPadding(padding, padding, padding, padding)
        isVisible = false
    }

    val offlineText = message(R.string.hc_offline_banner).apply { tag = "offline" }
    val dateHint = message(R.string.hc_date_picker_hint).apply { tag = "date_hint" }
    val ratingRow = LinearLayout(context).apply { isVisible = false }

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2))
        addView(offlineText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(ratingRow, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(dateHint, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        isVisible = false
    }

    fun getCurrentState(): State = state

    fun setState(state: State) {
        this.state = state
        offlineText.isVisible = state == State.OFFLINE
        dateHint.isVisible = false
        // Clearing first keeps buttons from piling up when setState is called repeatedly.
        ratingRow.removeAllViews()
        ratingRow.isVisible = state.isRating()
        if (state.isRating()) {
            val count = if (state == State.RATING_3 || state == State.RATING_3_INVERTED) 3 else 5
            val inverted = state == State.RATING_3_INVERTED || state == State.RATING_5_INVERTED
            // Inverted states list the ratings from high to low. For example, RATING_3_INVERTED
            // gives buttons 3, 2 and 1, and each still reports its own number.
            val ratings = if (inverted) (count downTo 1) else (1..count)
            ratings.forEach { rating ->
                ratingRow.addView(
                    context.hcTextButton(rating.toString(), "rating_$rating") { listener?.onRated(rating) },
                    LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = context.dp(4) }
                )
            }
        }
        isVisible = state != State.NONE && state != State.HIDDEN
    }

    /** Points the user to the date picker below the input; stays until the next [setState]. */
    fun showDatePicker() {
        dateHint.isVisible = true
        isVisible = true
    }

    interface Listener {
        fun onRated(rating: Int)
    }

    enum class State {
        NONE, HIDDEN, OFFLINE, RATING_3, RATING_3_INVERTED, RATING_5, RATING_5_INVERTED;

        /**
         * Relies on declaration order: the range spans the four RATING_ constants, so reordering
         * the enum changes which states count as ratings.
         */
        fun isRating() = this in RATING_3..RATING_5_INVERTED
    }
}
