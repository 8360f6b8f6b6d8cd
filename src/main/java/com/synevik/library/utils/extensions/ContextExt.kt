package com.synevik.library.utils.extensions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Typeface
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import kotlin.math.roundToInt

object ContextExt {
    /** The colour behind the colour resource [colorRes]. */
    fun resolveColor(context: Context, @ColorRes colorRes: Int): Int =
        ContextCompat.getColor(context, colorRes)
}

/** [value] dp in pixels. */
fun Context.dp(value: Int): Int = px(value.toFloat())

/** [value] dp in pixels. */
fun Context.px(value: Float): Int = (value * resources.displayMetrics.density).roundToInt()

fun Context.dpToPx(value: Int): Int = dp(value)

fun Context.getFontCompat(@FontRes res: Int): Typeface? = ResourcesCompat.getFont(this, res)

fun Context.loadFont(@FontRes res: Int): Typeface? = getFontCompat(res)

/** Hides the soft keyboard of the activity this context belongs to, if any. */
fun Context.hideKeyboard() {
    val activity = findActivity() ?: return
    val view = activity.currentFocus ?: activity.window.decorView
    activity.getSystemService(InputMethodManager::class.java)
        ?.hideSoftInputFromWindow(view.windowToken, 0)
}

private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}
