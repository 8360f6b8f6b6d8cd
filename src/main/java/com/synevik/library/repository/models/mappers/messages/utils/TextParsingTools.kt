/*
 * Works in two stages. toParts splits a message's text into block parts with textParts and adds
 * one part per set attachment field. Every plain text block then goes through Renderer, which
 * turns inline markup and links into spans.
 */
package com.synevik.library.repository.models.mappers.messages.utils

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.utils.uri.SUri

/**
 * Turns message text into what HcMessageView renders: inline markdown (**bold**, *italic* or
 * _italic_, `code`) and http(s) links as spans; ``` fences, "> " quotes and emoji-only text as
 * their own parts; the message's attachment fields as parts after the text.
 */
class TextParsingTools {

    /** The same markdown applies whoever wrote the text. */
    fun parse(text: String, from: MessageModel.From) = Renderer(text)

    /**
     * Attachment parts follow the text in a fixed order: image, file, video, location, article,
     * story. An image part is made when either the URL or the URI is set, and it carries both.
     */
    fun toParts(message: MessageModel): List<MessagePart> = with(message) {
        textParts(text.orEmpty()) + listOfNotNull(
            if (imageUrl != null || imageUri != null) MessagePart.Image(imageUrl, imageUri?.let(::SUri)) else null,
            file?.let { MessagePart.File(it) },
            videoUrl?.let { MessagePart.Video(it) },
            location?.let { MessagePart.Location(it) },
            articleId?.let { MessagePart.Article(MessageModel.Article(it)) },
            story?.let { MessagePart.Story(it) },
        )
    }

    /** Splits text into code fences, quotes (their lines parsed again, so "> > " nests) and text. */
    private fun textParts(text: String): List<MessagePart> {
        if (text.isBlank()) return emptyList()
        // Text made only of \p{So} symbols, the listed extra code points and whitespace becomes
        // one trimmed Emoji part, with no markup parsing.
        if (EMOJI.matches(text)) return listOf(MessagePart.Emoji(text.trim()))

        val parts = mutableListOf<MessagePart>()
        val block = mutableListOf<String>()
        var kind = Kind.TEXT
        // Turns the collected lines into one part of the current kind and empties block; a code
        // block is kept even when blank, while blank text or quote blocks are dropped.
        fun flush() {
            val value = block.joinToString("\n")
            when {
                kind == Kind.CODE -> parts += MessagePart.Code(value)
                value.isBlank() -> Unit
                kind == Kind.QUOTE -> parts += MessagePart.BlockQuote(textParts(value))
                else -> parts += MessagePart.Text(Renderer(value.trim('\n')).spannedText())
            }
            block.clear()
        }
        for (line in text.lines()) {
            when {
                // A line ending in the fence closes it and keeps any code before the fence, e.g.
                // "x = 1```" adds "x = 1".
                kind == Kind.CODE -> if (line.trimEnd().endsWith(FENCE)) {
                    line.trimEnd().removeSuffix(FENCE).takeIf { it.isNotBlank() }?.let { block += it }
                    flush()
                    kind = Kind.TEXT
                } else {
                    block += line
                }

                line.startsWith(FENCE) -> {
                    flush()
                    val rest = line.removePrefix(FENCE)
                    // One-line code: for "```val x```" rest is "val x```", at least three long and
                    // ending in the fence, so Code("val x") is added without opening a block.
                    if (rest.length >= FENCE.length && rest.trimEnd().endsWith(FENCE)) {
                        parts += MessagePart.Code(rest.trimEnd().removeSuffix(FENCE))
                    } else {
                        kind = Kind.CODE // the rest of the opening line names the language
                    }
                }

                line == ">" || line.startsWith("> ") -> {
                    // Consecutive quote lines share one block; a quote after a text block flushes
                    // that block first.
                    if (kind != Kind.QUOTE) flush()
                    kind = Kind.QUOTE
                    block += line.removePrefix(">").removePrefix(" ")
                }

                else -> {
                    if (kind != Kind.TEXT) flush()
                    kind = Kind.TEXT
                    block += line
                }
            }
        }
        // A fence that is never closed still becomes a Code part here, holding every line after
        // the opening one.
        flush()
        return parts
    }

    private enum class Kind { TEXT, CODE, QUOTE }

    /** Renders one piece of text with its inline markdown and links. */
    class Renderer(private val text: String) {
        fun spannedText(): CharSequence = inline(text)

        private fun inline(source: String): SpannableStringBuilder {
            val out = SpannableStringBuilder()
            var last = 0
            INLINE.findAll(source).forEach { match ->
                out.append(source, last, match.range.first)
                // For a markup match exactly one group is non-empty; a link leaves all four empty
                // and falls to the else branch.
                val (code, bold, star, underscore) = match.destructured
                when {
                    code.isNotEmpty() -> out.append(code, TypefaceSpan("monospace"), FLAGS)
                    // Bold and italic content is rendered again, so "**a `b`**" gives bold text
                    // with a monospace b; code and link text get no inner markup.
                    bold.isNotEmpty() -> out.append(inline(bold), StyleSpan(Typeface.BOLD), FLAGS)
                    star.isNotEmpty() || underscore.isNotEmpty() ->
                        out.append(inline(star + underscore), StyleSpan(Typeface.ITALIC), FLAGS)

                    else -> out.append(match.value, URLSpan(match.value), FLAGS)
                }
                last = match.range.last + 1
            }
            return out.append(source, last, source.length)
        }
    }

    private companion object {
        const val FENCE = "```"
        const val FLAGS = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        val EMOJI = Regex("""(?:[\p{So}\x{1F3FB}-\x{1F3FF}\x{200D}\x{FE0F}\x{20E3}]|\s)+""")
        /**
         * Alternatives are tried left to right at each position: code comes first, so markup
         * between backticks stays literal. An italic star needs non-space on both inner sides, so
         * "2 * 3 * 4" stays plain. Underscores count only outside words, so snake_case_name stays
         * plain, and a link stops before trailing punctuation or brackets.
         */
        val INLINE = Regex(
            """`([^`\n]+)`|\*\*(.+?)\*\*(?!\*)|\*([^*\s](?:.*?[^*\s])?)\*|(?<!\w)_([^_\s](?:.*?[^_\s])?)_(?!\w)""" +
                """|https?://[^\s<>"]*[^\s<>".,;:!?)\]']"""
        )
    }
}
