/*
 * Sealed set of the pieces TextParsingTools cuts a message into, so an exhaustive when over them
 * needs no else. BlockQuote holds a nested list, which lets a quote contain text, code, emoji or
 * further quotes.
 */
package com.synevik.library.ui.models.messages

import com.synevik.library.utils.uri.SUri

/** One renderable piece of a message. */
sealed class MessagePart {
    data class Text(val richValue: CharSequence) : MessagePart()
    data class Emoji(val value: String) : MessagePart()
    data class Video(val url: String) : MessagePart()
    data class File(val file: String) : MessagePart()
    data class Location(val location: MessageModel.Location) : MessagePart()
    data class Article(val article: MessageModel.Article) : MessagePart()
    data class Story(val type: String) : MessagePart()
    data class Code(val value: String) : MessagePart()
    data class Image(val url: String?, val uri: SUri?) : MessagePart()
    data class BlockQuote(val values: List<MessagePart>) : MessagePart()
}
