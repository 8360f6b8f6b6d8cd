/*
 * Tests the chat screen end to end. Each test starts the SDK through TestSdk, seeds the in-memory
 * server and opens a chat by id. It then drives the real views by tag or id and checks both what
 * the server received and what the screen shows. The helpers follow each click or text change with
 * TestSdk.idle so posted work finishes before the next assertion. Tests that depend on timers
 * advance the main looper by a fixed duration instead.
 */
package com.synevik.library.ui.screens.chat

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.synevik.library.R
import com.synevik.library.SyneVik
import com.synevik.library.TestSdk
import com.synevik.library.TestSdk.fragment
import com.synevik.library.stubs.InMemoryServer
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessageModel.BotParameters
import com.synevik.library.ui.models.messages.MessageModel.BotParameters.FieldType
import com.synevik.library.ui.models.messages.MessageModel.Broadcast
import com.synevik.library.ui.models.messages.MessageModel.From
import com.synevik.library.utils.views.additional_chat_container.AdditionalChatContainer
import com.synevik.library.utils.views.input.HcInputView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    private lateinit var server: InMemoryServer
    private lateinit var screen: View
    private val input get() = screen.findViewById<HcInputView>(R.id.input_view)

    /**
     * Messages are posted while the server is configured, before any screen opens. Chat 1 is then
     * opened again explicitly.
     */
    private fun start(vararg posts: MessageModel) {
        TestSdk.start { s -> posts.forEach { s.postMessage(it) } }
        server = TestSdk.server()
        show(1)
    }

    private fun show(chatId: Int, broadcast: Boolean? = null) {
        val app = RuntimeEnvironment.getApplication()
        screen = TestSdk.open { SyneVik.showChatScreen(app, chatId, broadcast) }.get().fragment<HcChatFragment>()!!.requireView()
    }

    /**
     * A missing tag counts as not shown. isShown also needs every ancestor to be visible.
     */
    private fun shown(tag: String) = screen.findViewWithTag<View>(tag)?.isShown == true

    private fun tap(tag: String) {
        screen.findViewWithTag<View>(tag).performClick()
        TestSdk.idle()
    }

    private fun type(text: String) {
        input.editText.setText(text)
        TestSdk.idle()
    }

    private fun send(text: String) {
        type(text)
        tap("send")
    }

    /**
     * Walks the message list depth-first and collects every TextView in child order.
     */
    private fun texts(view: View = screen.findViewById(R.id.messages)): List<TextView> = when (view) {
        is TextView -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Builds a question from the bot in chat 1 with agent 9. The field path is split on dots, and
     * pattern is the optional rule the answer must match.
     */
    private fun bot(type: FieldType, field: String, pattern: String? = null) = MessageModel(
        chatId = 1, text = "?", from = From.BOT, agentId = 9,
        botParameters = BotParameters(type, field, field.split("."), pattern = pattern)
    )

    @Test
    fun sendsTypedTextAndShowsClosedChat() {
        start(MessageModel(text = "Hi", from = From.AGENT))
        // A blank message is not sent, so the server holds only the greeting and Hello.
        send(" ")
        send("Hello")
        assertEquals(listOf("Hi", "Hello"), server.messages(1).map { it.text })
        assertEquals(listOf("Hi", "Hello"), texts().map { it.text.toString() })

        tap("attach")
        val activity = shadowOf(screen.context as Activity)
        // Tapping attach starts a GET_CONTENT picker for a result. Returning a content uri sends
        // it as a file message.
        val pick = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        activity.receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/doc.pdf")))
        TestSdk.idle()
        assertEquals("content://files/doc.pdf", server.messages(1).last().file)

        server.closeChat(1)
        TestSdk.idle()
        assertTrue(shown("closed"))
        assertFalse(shown("edit"))
    }

    @Test
    fun botGuidesTheInputUntilAnswered() {
        // User 9 is registered so the question's agentId resolves to a name on the typing line.
        TestSdk.start { it.addUser(HcUserModel(9, "Ann", null, null)) }
        server = TestSdk.server()
        server.postMessage(bot(FieldType.STRING, "customer.email", ".+@.+\\..+"))
        show(1)
        assertEquals("online", screen.findViewWithTag<TextView>("status").text.toString())
        // An email question fills in the user's email and switches to an email keyboard.
        assertEquals(TestSdk.user.email, input.text.toString())
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS, input.editText.inputType)

        // "alex" fails the pattern: a toast explains why and no answer is sent.
        send("alex")
        assertEquals("Please enter a valid email", ShadowToast.getTextOfLatestToast())
        assertTrue(server.answers.isEmpty())

        send("a@b.co")
        assertEquals(listOf(Triple(1, "customer.email", "a@b.co")), server.answers)
        // After a valid answer, the typing line names the agent once 600 ms have passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        val typing = screen.findViewWithTag<TextView>("typing")
        assertEquals("Ann is typing…", typing.text.toString())

        server.postMessage(bot(FieldType.BOOLEAN, "agree"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        // A new question hides the typing line and offers true and false buttons for a boolean
        // field.
        assertFalse(typing.isShown)
        assertTrue(shown("answer_true") && shown("answer_false"))
        tap("answer_true")
        assertEquals(Triple(1, "agree", "true"), server.answers.last())
        // While the bot locks the chat, the typing line returns after an answer. Unlocking hides
        // it within a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(typing.isShown)
        server.setLockedByBot(1, false)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(typing.isShown)

        server.postMessage(bot(FieldType.STRING, "order.note"))
        TestSdk.idle()
        // With the log cleared first, the count covers only this unlock, and exactly one entry
        // shows that a single collector reacts to the lock state.
        ShadowLog.clear()
        server.setLockedByBot(1, false)
        TestSdk.idle()
        assertEquals("one state collector", 1, ShadowLog.getLogsForTag("ChatWarden").count { it.msg == "Bot is unlocked chat" })
        // Once unlocked, attach and free text return, and the message goes out as a plain message,
        // so the answer count stays at 2.
        assertTrue(shown("attach") && shown("edit"))
        send("Hello, a person please")
        assertEquals(2, server.answers.size)
        assertEquals("Hello, a person please", server.messages(1).last().text)
    }

    @Test
    fun numberAndDateQuestionsOpenKeypadAndPicker() {
        // The field type picks the keyboard: INT gives a number keypad and URL a URI text
        // keyboard.
        start(bot(FieldType.INT, "age"))
        assertEquals(InputType.TYPE_CLASS_NUMBER, input.editText.inputType)
        server.postMessage(bot(FieldType.URL, "site"))
        TestSdk.idle()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI, input.editText.inputType)

        // DATE shows a hint and an OK button. Confirming fills the input as two digits, two digits
        // and four digits, separated by " / ".
        server.postMessage(bot(FieldType.DATE, "day"))
        TestSdk.idle()
        assertTrue(shown("date_hint") && shown("date_ok"))
        tap("date_ok")
        assertTrue(input.text.toString().matches(Regex("\\d\\d / \\d\\d / \\d{4}")))

        // While this question is open, /showdebug does not bring up the debug menu, and key_1
        // stays shown.
        type("/showdebug")
        assertTrue(shown("key_1"))
        assertFalse(shown("MENU_SHOW_SDK_DATA"))
    }

    @Test
    fun ratingAndOfflineTeam() {
        start(MessageModel(text = "Hi", from = From.AGENT))
        // With isInverted the rating row lists 5 first. Tapping 4 stores rating 4 on the server's
        // chat and hides the row.
        server.requestRating(1, 5, isInverted = true)
        TestSdk.idle()
        val rating = screen.findViewById<AdditionalChatContainer>(R.id.additional_chat_container).ratingRow
        assertEquals("rating_5", rating.getChildAt(0).tag)
        assertTrue(rating.isShown)
        tap("rating_4")
        assertEquals(4, server.chat(1)!!.rating)
        assertFalse(rating.isShown)

        server.setTeamOnline(false)
        TestSdk.idle()
        assertTrue(shown("offline"))
        assertEquals("offline", screen.findViewWithTag<TextView>("status").text.toString())
    }

    @Test
    fun debugCommands() {
        start(MessageModel(text = "Hi", from = From.AGENT))
        // /showdebug opens the debug menu. User data adds a message containing the email, SDK data
        // adds a last message starting with Version, and /hidedebug closes the menu.
        type("/showdebug")
        assertTrue(shown("MENU_SHOW_SDK_DATA"))
        tap("MENU_SHOW_USER_DATA_VALUE")
        tap("MENU_SHOW_SDK_DATA")
        val shownTexts = texts().map { it.text.toString() }
        assertTrue(shownTexts.any { TestSdk.user.email!! in it })
        assertTrue(shownTexts.last().startsWith("Version"))

        type("/hidedebug")
        assertFalse(shown("MENU_SHOW_SDK_DATA"))
    }

    @Test
    fun broadcastMetrics() {
        TestSdk.start()
        server = TestSdk.server()
        // Once per broadcast type: open the chat as a broadcast, reply, and tap the link with a
        // down/up pair at (2, 2).
        for ((id, type) in listOf(7 to Broadcast.Type.TARGETED, 8 to Broadcast.Type.MANUAL_CHAT)) {
            val posted = server.postMessage(MessageModel(text = "https://synevik.com/offer", from = From.AGENT, broadcast = Broadcast(id, type)))
            show(posted.chatId, broadcast = true)
            send("Thanks")
            val link = texts().first { "https" in it.text }
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                link.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 2f, 2f, 0))
            }
        }
        // Builds six pairs: the auto_ prefix with id 7 (TARGETED) and manual_ with id 8
        // (MANUAL_CHAT), each combined with opened, replied and clicked.
        val expected = listOf("auto", "manual").flatMap { p -> listOf("opened", "replied", "clicked").map { "${p}_$it" to if (p == "auto") 7 else 8 } }
        // Metrics come from background work, so this polls up to 50 times at 20 ms, about a
        // second, before comparing the sets.
        repeat(50) { if (!server.metrics.containsAll(expected)) Thread.sleep(20) }
        assertEquals(expected.toSet(), server.metrics.toSet())
    }
}
