/*
 * Renders agent messages in a chat screen and checks the part views HcMessageView builds, in
 * order, and what their taps and long presses do. Messages are posted to the server and opened
 * with showChatScreen. Touches are simulated through press, which finds screen coordinates from
 * the text layout. Started activities are read with assertOpened, which takes the next intent off
 * Robolectric's queue. Clipboard contents are read with clip.
 */
package com.synevik.library.utils.views.messages

import android.content.ClipboardManager
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.allViews
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.SyneVik
import com.synevik.library.TestSdk
import com.synevik.library.repository.remote.messages.model.KbOutModel
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessagePart
import com.synevik.library.utils.theme_controller.ThemeController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MessageRenderingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val link = "https://example.com/help"
    /**
     * The link starts at offset 5 ("Read "), so indexOf(link) + 5 = 10 falls inside the link, and
     * offset 1 falls in plain text.
     */
    private val text = "Read $link please"
    /**
     * Id 3 is the article the message refers to with articleId = 3.
     */
    private val article = KbOutModel(3, "https://kb.example.com/3", "Reset a password", "")

    @Test
    fun rendersEveryPartAndActsOnItsCallbacks() {
        TestSdk.start { it.addArticle(article) }
        val id = TestSdk.server().postMessage(MessageModel(
            text = "$text\n```kotlin\nval x = 1\n```\n> quoted\n> > nested", from = MessageModel.From.AGENT,
            imageUrl = "https://example.com/a.png", file = "https://example.com/doc.pdf", videoUrl = "https://video.example.com/v/1",
            location = MessageModel.Location(1.5, 2.5), articleId = 3, story = "promo"
        )).chatId
        val activity = TestSdk.open { SyneVik.showChatScreen(app, chatId = id) }.get()
        val view = activity.findViewById<RecyclerView>(R.id.messages).allViews.filterIsInstance<HcMessageView>().first()
        val parts = view.children.toList()
        // Part views appear in this order, named by class without the "Hc" prefix and "PartView"
        // suffix; the code fence becomes a Code part and the quoted lines a Quote part.
        assertEquals(
            "Text Code Quote Image File Video Location Article Story",
            parts.joinToString(" ") { it.javaClass.simpleName.removePrefix("Hc").removeSuffix("PartView") }
        )
        // The quote's second child is a nested HcMessageView, so "> > nested" renders as a text
        // part followed by another quote part.
        val quote = (parts[2] as ViewGroup).getChildAt(1) as HcMessageView
        assertEquals(listOf("HcTextPartView", "HcQuotePartView"), quote.children.map { it.javaClass.simpleName }.toList())
        // Location prints each coordinate with five decimals: 1.5 becomes "1.50000".
        assertEquals(listOf("val x = 1", "Location: 1.50000, 2.50000", "Reset a password", "Story: promo"),
            listOf(1, 6, 7, 8).map { (parts[it] as TextView).text.toString() })

        val textView = (parts[0] as HcTextPartView).textView
        // A text part rendered alone must match the full message's text size.
        val inCode = HcMessageView(activity).apply { renderParts(listOf(MessagePart.Text("hi")), "") }
        assertEquals(textView.textSize, (inCode.getChildAt(0) as HcTextPartView).textView.textSize)
        // Agent messages take the incoming bubble (isAuthor = false) text colour.
        assertEquals(GlobalContext.get().get<ThemeController>().getBubbleTheme(false).textColor, textView.currentTextColor)
        press(textView, text.indexOf(link) + 5)
        assertOpened(link)
        press(textView, 1, hold = true)
        assertEquals(text, clip())
        press(textView, text.indexOf(link) + 5, hold = true)
        assertEquals(link, clip())
        // Both long presses copy text without starting anything. Every earlier intent was consumed
        // by assertOpened, so any new one would show here.
        assertNull(shadowOf(app).nextStartedActivity)

        // Clicks on the image, file, video and article parts must each open their url; the article
        // part opens the article's own url.
        for ((part, url) in listOf(3 to "https://example.com/a.png", 4 to "https://example.com/doc.pdf",
            5 to "https://video.example.com/v/1", 7 to article.url)) {
            parts[part].performClick()
            assertOpened(url)
        }
    }

    @Test
    fun anUnreadableImageGoesAndTakesAMessageWithNothingElse() {
        TestSdk.start()
        val missing = "file:///missing.png"
        val id = TestSdk.server().postMessage(MessageModel(text = "see", imageUri = missing, from = MessageModel.From.AGENT)).chatId
        TestSdk.server().postMessage(MessageModel(chatId = id, imageUri = missing, from = MessageModel.From.AGENT))
        val list = TestSdk.open { SyneVik.showChatScreen(app, chatId = id) }.get().findViewById<RecyclerView>(R.id.messages)
        TestSdk.idle()
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(listOf("HcTextPartView"), list.allViews.filterIsInstance<HcMessageView>().first().children.map { it.javaClass.simpleName }.toList())
    }

    private fun press(view: TextView, offset: Int, hold: Boolean = false) {
        val layout = view.layout
        val line = layout.getLineForOffset(offset)
        // One pixel past the glyph's left edge, so the touch lands on the character at offset, not
        // its neighbour.
        val x = view.totalPaddingLeft + layout.getPrimaryHorizontal(offset) + 1
        val y = view.totalPaddingTop + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        // Idling the main looper a second between down and up lets the long-press timeout fire,
        // turning the tap into a long press.
        if (hold) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        TestSdk.idle()
    }

    private fun assertOpened(url: String) {
        val intent = shadowOf(app).nextStartedActivity
        // Comparing action and data as one pair shows both on failure; no intent gives (null,
        // null).
        assertEquals(Intent.ACTION_VIEW to url, intent?.action to intent?.dataString)
    }

    /**
     * With no clip the text becomes the string "null", so comparisons fail instead of throwing.
     */
    private fun clip() = app.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text.toString()
}
