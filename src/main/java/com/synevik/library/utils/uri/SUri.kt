package com.synevik.library.utils.uri

import android.net.Uri

/** A uri kept as its string, so it can travel in models and parcels. */
data class SUri(val value: String) {
    fun toUri(): Uri = Uri.parse(value)
}

/** A link tapped in a message. */
data class Link(val url: String)
