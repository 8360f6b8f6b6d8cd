// Stand-in for the VideoPreviewModel of an outside video-preview library (com.gapps.library),
// which no reachable registry serves: only what HcVideoPartView and HcMessageView.Listener need.
package com.gapps.library.api.models.video

import android.net.Uri

/** A video link; host is read from the url. */
data class VideoPreviewModel(val url: String) {
    val host: String? get() = Uri.parse(url).host
}
