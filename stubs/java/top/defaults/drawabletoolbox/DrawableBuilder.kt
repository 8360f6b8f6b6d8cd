// Stand-in for the DrawableBuilder of the drawabletoolbox library, which no reachable registry
// serves: only the calls this SDK makes, building a GradientDrawable (inside a RippleDrawable when
// ripple is on).
package top.defaults.drawabletoolbox

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.RippleDrawable

class DrawableBuilder {
    private var shape = GradientDrawable.RECTANGLE
    private var size = -1
    private var strokeWidth = 0
    private var strokeColor = Color.TRANSPARENT
    private var cornerRadius = 0
    private var solidColor = Color.TRANSPARENT
    private var ripple = false
    private var rippleColor = Color.GRAY
    private var dashWidth = 0
    private var dashGap = 0

    fun rectangle() = apply { shape = GradientDrawable.RECTANGLE }
    fun oval() = apply { shape = GradientDrawable.OVAL }
    fun size(size: Int) = apply { this.size = size }
    fun strokeWidth(width: Int) = apply { strokeWidth = width }
    fun strokeColor(color: Int) = apply { strokeColor = color }
    fun cornerRadius(radius: Int) = apply { cornerRadius = radius }
    fun solidColor(color: Int) = apply { solidColor = color }
    fun ripple(ripple: Boolean) = apply { this.ripple = ripple }
    fun rippleColor(color: Int) = apply { rippleColor = color }
    fun dashWidth(width: Int) = apply { dashWidth = width }
    fun dashGap(gap: Int) = apply { dashGap = gap }

    fun build(): Drawable {
        val drawable = GradientDrawable().apply {
            shape = this@DrawableBuilder.shape
            setSize(size, size)
            setColor(solidColor)
            setStroke(strokeWidth, strokeColor, dashWidth.toFloat(), dashGap.toFloat())
            cornerRadius = this@DrawableBuilder.cornerRadius.toFloat()
        }
        return if (ripple) RippleDrawable(ColorStateList.valueOf(rippleColor), drawable, drawable) else drawable
    }
}
