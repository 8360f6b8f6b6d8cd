/*
 * Checks how TextParsingTools.toParts splits a message into parts and styles its inline text. show
 * flattens a part list into one string: text parts by their rich value, block quotes recursively
 * as quote[...], and every other part by its toString. Each assertion therefore compares a whole
 * parse at once.
 */
package com.synevik.library.repository.models.mappers.messages.utils

import android.text.Spanned
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.URLSpan
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TextParsingToolsTest {
    private val tools = TextParsingTools()

    private fun parts(message: MessageModel) = show(tools.toParts(message))

    private fun show(parts: List<MessagePart>): String = parts.joinToString(" | ") {
        when (it) {
            is MessagePart.Text -> "${it.richValue}"
            is MessagePart.BlockQuote -> "quote[${show(it.values)}]"
            else -> "$it"
        }
    }

    @Test
    fun splitsTextAndAttachmentsIntoParts() {
        // Text made only of emoji and whitespace becomes one Emoji part with its outer whitespace
        // trimmed. Emoji mixed with words stay in a Text part.
        assertEquals("Emoji(value=😀 👍🏽)", parts(MessageModel(text = " 😀 👍🏽\n")))
        assertEquals("ok 👍", parts(MessageModel(text = "ok 👍")))
        // Fenced code keeps its inner blank line and indentation but drops the language tag. A
        // one-line fence still yields Code, and "> > " nests one quote inside another.
        assertEquals(
            "a | Code(value=val x = 1\n\n  y()) | quote[q | quote[deep]] | b | Code(value=one)",
            parts(MessageModel(text = "a\n```kotlin\nval x = 1\n\n  y()\n```\n> q\n> > deep\nb\n```one```"))
        )
        // Attachments come out in a fixed order, whatever order the constructor arguments use:
        // image, file, video, location, article, story.
        assertEquals(
            "Image(url=null, uri=SUri(value=content://i)) | File(file=f) | Video(url=v) | " +
                "Location(location=Location(latitude=1.0, longitude=2.0)) | Article(article=Article(id=3, title=null, url=null)) | Story(type=s)",
            parts(MessageModel(story = "s", articleId = 3, location = MessageModel.Location(1.0, 2.0), videoUrl = "v", file = "f", imageUri = "content://i"))
        )
        // Whitespace-only text yields no parts at all.
        assertEquals("", parts(MessageModel(text = " \n ")))
    }

    @Test
    fun marksInlineStylesAndLinksAsSpans() {
        val text = (tools.toParts(MessageModel(text = "**bold** *it* _u_ `c` *see https://a.io*, https://b.io/x?q=1. snake_case"))
            .single() as MessagePart.Text).richValue as Spanned
        // The markers are stripped from the text, but snake_case keeps its underscore.
        assertEquals("bold it u c see https://a.io, https://b.io/x?q=1. snake_case", text.toString())
        // Spans come back in this order. Bold has style 1. Both *x* and _x_ are italic, style 2.
        // Backticks give a monospace family. A URL span stops before a trailing comma or dot, and
        // an italic span can enclose a link.
        assertEquals(
            listOf("bold:1", "it:2", "u:2", "c:monospace", "https://a.io:https://a.io", "see https://a.io:2", "https://b.io/x?q=1:https://b.io/x?q=1"),
            text.getSpans(0, text.length, Any::class.java).map {
                val value = when (it) {
                    is StyleSpan -> it.style
                    is TypefaceSpan -> it.family
                    else -> (it as URLSpan).url
                }
                "${text.subSequence(text.getSpanStart(it), text.getSpanEnd(it))}:$value"
            }
        )
    }
}
