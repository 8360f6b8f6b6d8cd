package com.synevik.library.utils.extensions

import android.graphics.Color
import androidx.core.graphics.ColorUtils
import kotlin.math.roundToInt

/**
 * Luminance where black and white text have the same contrast ratio; below it white text reads
 * better.
 */
private const val DARK_LUMINANCE = 0.179

private const val SOFT_DARK = 0xFF1C1E21.toInt()
private const val SOFT_LIGHT = 0xFFF0F2F5.toInt()

/** Alpha is ignored. */
fun Int.isDark(): Boolean = ColorUtils.calculateLuminance(toOpaqueColor()) < DARK_LUMINANCE

/** White on a dark colour, black on a light one. */
fun Int.toContrastColor(): Int = if (isDark()) Color.WHITE else Color.BLACK

/** Like toContrastColor, but a softer near-white or near-black. */
fun Int.toAlternateContrastColor(): Int = if (isDark()) SOFT_LIGHT else SOFT_DARK

/** Text colour for a surface of this colour. */
fun Int.contrastTextColor(): Int = toContrastColor()

/** This colour with [alpha] (0..1) in place of its own. */
fun Int.withAlpha(alpha: Float): Int = ColorUtils.setAlphaComponent(this, (alpha * 255).roundToInt())

fun Int.toOpaqueColor(): Int = this or 0xFF000000.toInt()
