package com.synevik.library.utils.views.messages

import android.content.Context
import android.util.TypedValue
import android.widget.TextView
import com.gapps.library.api.models.video.VideoPreviewModel
import com.synevik.library.R
import com.synevik.library.utils.extensions.dp
import com.synevik.library.utils.theme_controller.ThemeController

/** A video link, shown by its host; HcMessageView reports a tap with videoPreviewModel. */
class HcVideoPartView(
    context: Context,
    url: String,
    textSize: Float,
    listener: HcMessageView.Listener?
) : TextView(context), ThemeController.Listener {

    val videoPreviewModel: VideoPreviewModel? = VideoPreviewModel(url)

    init {
        setPadding(context.dp(12), context.dp(12), context.dp(12), context.dp(12))
        // Zero means HcMessageView read no size, so the default one stays
        if (textSize > 0) setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        text = context.getString(R.string.hc_video, videoPreviewModel?.host ?: url)
    }

    override fun onThemeChanged(themeController: ThemeController) {
        val theme = themeController.getBubbleTheme(isAuthor = false)
        setTextColor(theme.linkColor)
        background = themeController.createBorderDrawable(theme.quoteBlockColor)
    }
}
