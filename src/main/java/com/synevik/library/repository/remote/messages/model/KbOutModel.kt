package com.synevik.library.repository.remote.messages.model

/** A knowledge base article as the server serves it. */
data class KbOutModel(
    val id: Int,
    val url: String,
    val title: String,
    val body: String
)
