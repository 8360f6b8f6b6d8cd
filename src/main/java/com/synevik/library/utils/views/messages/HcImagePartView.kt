package com.synevik.library.utils.views.messages

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.synevik.library.utils.extensions.dp
import com.synevik.library.utils.theme_controller.ThemeController
import com.synevik.library.utils.uri.SUri

/**
 * An image attachment. Nothing is loaded from the network: a solid placeholder stands for the
 * image, and a local uri is shown when it can be read.
 */
class HcImagePartView(
    context: Context,
    private val innerListener: HcMessageView.InnerListener?
) : ImageView(context), ThemeController.Listener {

    /** The url a tap reports: the remote url, else the local uri. */
    var realUrl: String? = null
        private set
    private var placeholder: Drawable = ColorDrawable(Color.LTGRAY)

    init {
        scaleType = ScaleType.CENTER_CROP
        minimumHeight = context.dp(160)
    }

    fun setImage(uri: SUri?, url: String?, cid: String) {
        realUrl = url ?: uri?.value
        uri?.let { setImageURI(it.toUri()) }
        // A local image that can't be read asks to go, once it stands in its message
        if (uri != null && drawable == null) post { innerListener?.onPartRemoved(this, false) }
        if (drawable == null) setImageDrawable(placeholder)
    }

    override fun onThemeChanged(themeController: ThemeController) {
        placeholder = themeController.createSolidDrawable(themeController.getFileBackgroundColor(false, false))
    }
}
