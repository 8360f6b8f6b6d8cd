/*
 * Drives SyneVikMainActivity under Robolectric to check which fragment, tabs and colours each chat
 * view type and launch extra produce, and how back, toolbar buttons and broadcasts close the
 * screen. Each test seeds the server from TestSdk.server() in the block passed to TestSdk.start,
 * or before calling TestSdk.open. It then asserts on the activity taken from the returned
 * controller with get(). TestSdk.idle() is called after each click or back press, and the checks
 * that follow rely on the resulting fragment change having run by then.
 */
package com.synevik.library.ui.screens.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.SyneVik
import com.synevik.library.TestSdk
import com.synevik.library.TestSdk.fragment
import com.synevik.library.core.options.HcOptions
import com.synevik.library.repository.remote.messages.model.KbOutModel
import com.synevik.library.ui.models.chat.ChatViewType
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.screens.chat.HcChatFragment
import com.synevik.library.ui.screens.chat.base.HcBaseChatsFragment
import com.synevik.library.ui.screens.knowledge_base.base.HcKbBaseArticleFragment
import com.synevik.library.utils.theme_controller.ThemeController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Child 0 of this layout is the chat tab and child 1 is the knowledge-base tab; the tests read
     * the label tagged "text" and the dot tagged "indicator" from them.
     */
    private fun SyneVikMainActivity.tabs() = findViewById<android.widget.LinearLayout>(R.id.navigation_chat_kb)

    /**
     * Searched from the decor view by tag, so it finds the list wherever the fragment puts it; it
     * is null when no view has the tag "chats".
     */
    private fun SyneVikMainActivity.chatsList() = window.decorView.findViewWithTag<RecyclerView>("chats")

    /**
     * With the default chatId of -1 each call lands in a new chat: two default posts make two rows
     * in the chats list test. The returned message carries the chat id the server gave.
     */
    private fun post(text: String, chatId: Int = -1) =
        TestSdk.server().postMessage(MessageModel(chatId = chatId, text = text, from = MessageModel.From.AGENT))

    @Test
    fun startOpensTheChatsListWithTheOpenChatOrANewOneOnTopInTheThemeColours() {
        val activity = TestSdk.start().get()

        assertNotNull(activity.fragment<HcBaseChatsFragment>())
        // With no chats on the server, the chat fragment opened over the list gets chatId -1 in
        // its arguments.
        assertEquals(-1, activity.fragment<HcChatFragment>()!!.requireArguments().getInt("chatId"))
        assertFalse(activity.tabs().isVisible)
        // Colours are compared with the ThemeController resolved from Koin's global context: the
        // status bar takes the toolbar background and the navigation bar the message area
        // background.
        val theme = GlobalContext.get().get<ThemeController>().theme
        assertEquals(theme.toolbarArea.backgroundColor, activity.window.statusBarColor)
        assertEquals(theme.messageArea.backgroundColor, activity.window.navigationBarColor)
        assertTrue(activity.findViewById<View>(R.id.branding_view).isVisible)

        var chatId = 0
        // The block runs before the screen picks its chat, so the posted chat is the one opened
        // and chatId is set by the assertion.
        val withChat = TestSdk.start { chatId = post("hello").chatId }.get()
        assertEquals(chatId, withChat.fragment<HcChatFragment>()!!.requireArguments().getInt("chatId"))
    }

    @Test
    fun viewTypesPickTheScreenAndTheTabsSwitchIt() {
        val chatFirst = TestSdk.start(HcOptions(chatViewType = ChatViewType.CHAT_FIRST)).get()
        assertTrue(chatFirst.tabs().isVisible)
        assertNull("no chat opens by itself", chatFirst.fragment<HcChatFragment>())
        val (chatTab, kbTab) = chatFirst.tabs().run { getChildAt(0) to getChildAt(1) }
        // Selection is observed only through label colour: the chat tab's colour is captured as
        // "selected", then after the click it must have moved to the KB tab and left the chat tab.
        val text = { tab: View -> tab.findViewWithTag<TextView>("text").currentTextColor }
        val selected = text(chatTab)
        kbTab.performClick()
        TestSdk.idle()
        assertNotNull(chatFirst.fragment<HcKbBaseArticleFragment>())
        assertEquals(selected, text(kbTab))
        assertTrue(text(chatTab) != selected)

        // KB_ONLY shows the knowledge base with no tabs, and isBrandingVisible = false hides the
        // branding view, which the default start shows.
        val kbOnly = TestSdk.start(HcOptions(chatViewType = ChatViewType.KB_ONLY, isBrandingVisible = false)).get()
        assertFalse(kbOnly.tabs().isVisible)
        assertNotNull(kbOnly.fragment<HcKbBaseArticleFragment>())
        assertFalse(kbOnly.findViewById<View>(R.id.branding_view).isVisible)
        val linked = TestSdk.open { SyneVik.showChatScreen(app, articleUrl = "https://kb/1") }.get()
        assertFalse(linked.tabs().isVisible)
    }

    @Test
    fun chatsListFollowsTheServerAndTheUnreadDotTheMerges() {
        // "old" is posted before start, so one chat is unread on launch and the chat tab's dot
        // shows.
        val activity = TestSdk.start(HcOptions(chatViewType = ChatViewType.CHAT_FIRST)) { post("old") }.get()
        val dot = activity.tabs().getChildAt(0).findViewWithTag<View>("indicator")
        assertTrue(dot.isVisible)
        val newest = post("newest")
        TestSdk.idle()
        val rows = activity.chatsList()
        assertEquals(2, rows.adapter!!.itemCount)
        // Rows must be plain TextViews holding the last message and the unread count in
        // parentheses: the newest chat sorts first with "(1)" for its single agent message.
        val first = rows.findViewHolderForAdapterPosition(0)!!.itemView as TextView
        assertTrue(first.text.toString(), first.text.contains("newest") && first.text.contains("(1)"))

        // Reading the newest chat leaves "old" unread, so the dot must stay; it reflects any
        // unread chat, not the open one.
        first.performClick()
        TestSdk.idle()
        assertEquals(newest.chatId, activity.fragment<HcChatFragment>()!!.requireArguments().getInt("chatId"))
        assertTrue("the other chat is still unread", dot.isVisible)
        // Back from the chat returns to the list, where row 1 is the "old" chat; opening it reads
        // the last unread chat and hides the dot.
        activity.onBackPressedDispatcher.onBackPressed()
        TestSdk.idle()
        (rows.findViewHolderForAdapterPosition(1)!!.itemView).performClick()
        TestSdk.idle()
        assertFalse(dot.isVisible)
    }

    @Test
    fun backClosesTheChatThenFinishesAndTheScreenIsRememberedNextTime() {
        val activity = TestSdk.start().get()
        // The first back only removes the chat fragment and leaves the list; the second finishes
        // the activity and records the chats list in SyneVik.currentScreen.
        activity.onBackPressedDispatcher.onBackPressed()
        TestSdk.idle()
        assertNull(activity.fragment<HcChatFragment>())
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
        assertEquals("HcBaseChatsFragment", SyneVik.currentScreen)

        // Because the list was remembered, the next open shows it without opening a chat, unlike a
        // fresh start.
        val again = TestSdk.open { SyneVik.showChatScreen(app) }.get()
        assertNull(again.fragment<HcChatFragment>())
    }

    @Test
    fun theChatsToolbarClosesTheChatThenTheScreen() {
        val activity = TestSdk.start().get()
        // The chat toolbar's "back" view removes only the chat fragment, while "close" on a fresh
        // activity finishes the whole screen.
        activity.fragment<HcChatFragment>()!!.requireView().findViewWithTag<View>("back").performClick()
        TestSdk.idle()
        assertNull(activity.fragment<HcChatFragment>())

        val next = TestSdk.start().get()
        next.fragment<HcChatFragment>()!!.requireView().findViewWithTag<View>("close").performClick()
        assertTrue(next.isFinishing)
    }

    @Test
    fun extrasOpenTheirChatOrArticle() {
        var chatId = 0
        // A message with Broadcast(7) makes a broadcast chat, which reaches the chat fragment as
        // isBroadcastChat.
        TestSdk.start { chatId = TestSdk.server().postMessage(MessageModel(text = "hello", from = MessageModel.From.AGENT, broadcast = MessageModel.Broadcast(7))).chatId }
        val opened = TestSdk.open { SyneVik.showChatScreen(app, chatId = chatId) }.get()
        val args = opened.fragment<HcChatFragment>()!!.requireArguments()
        assertEquals(chatId, args.getInt("chatId"))
        assertTrue(args.getBoolean("isBroadcastChat"))
        // Closing on the server after the first open shows that each open reads the chat's current
        // state: the second open gets isClosed.
        TestSdk.server().closeChat(chatId)
        val closed = TestSdk.open { SyneVik.showChatScreen(app, chatId = chatId) }.get()
        assertTrue(closed.fragment<HcChatFragment>()!!.requireArguments().getBoolean("isClosed"))

        val article = TestSdk.open { SyneVik.showChatScreen(app, articleUrl = "https://kb/1") }.get()
        // With default options an article link opens no knowledge base, as the assertion message
        // names CHAT_ONLY.
        assertNull("CHAT_ONLY shows no knowledge base", article.fragment<HcKbBaseArticleFragment>())

        val running = TestSdk.start(HcOptions(chatViewType = ChatViewType.CHAT_FIRST))
        // newIntent hands the article extra to the running activity; canGoBack being true shows
        // the article was opened over the KB list.
        running.newIntent(Intent(app, SyneVikMainActivity::class.java).putExtra("kb_article_url", "https://kb/1"))
        TestSdk.idle()
        assertTrue(running.get().fragment<HcKbBaseArticleFragment>()!!.canGoBack())
    }

    @Test
    fun knowledgeBaseOpensAnArticleAndBackReturnsToTheList() {
        val activity = TestSdk.start(HcOptions(chatViewType = ChatViewType.KB_FIRST)) {
            it.addArticle(KbOutModel(1, "https://kb/1", "Refunds", "How refunds work"))
        }.get()
        val kb = activity.fragment<HcKbBaseArticleFragment>()!!
        // The article list is taken as the first child of kbContainer, so the test depends on that
        // layout order.
        val list = kb.requireView().findViewById<View>(R.id.kbContainer).let { (it as android.view.ViewGroup).getChildAt(0) as RecyclerView }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestSdk.idle()
        assertTrue(kb.canGoBack())
        assertEquals("How refunds work", kb.requireView().findViewById<TextView>(R.id.kbBody).text.toString())
        // Back inside the knowledge base returns from the article to the list (canGoBack false)
        // without finishing the activity.
        activity.onBackPressedDispatcher.onBackPressed()
        TestSdk.idle()
        assertFalse(kb.canGoBack())
        assertFalse(activity.isFinishing)

        // The link matches the article added in setup, and its title is what the opened page
        // shows.
        val linked = TestSdk.open { SyneVik.showChatScreen(app, articleUrl = "https://kb/1") }.get()
        TestSdk.idle()
        val page = linked.fragment<HcKbBaseArticleFragment>()!!
        assertEquals("Refunds", page.requireView().findViewById<TextView>(R.id.kbTitle).text.toString())
    }

    @Test
    fun closeBroadcastFinishesOnlyWhileResumedAndBrandingOpensItsPage() {
        val controller = TestSdk.start()
        val activity = controller.get()
        val close = Intent("HC_BROADCAST").putExtra("type", "close")
        // A close broadcast sent while paused must not finish the activity. sendBroadcastSync
        // delivers on this thread before returning, so the check right after is valid.
        controller.pause()
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(close)
        assertFalse(activity.isFinishing)
        controller.resume()
        // The branding click must start an ACTION_VIEW activity; the close sent after resume then
        // finishes the screen.
        activity.findViewById<View>(R.id.branding_view).performClick()
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).nextStartedActivity.action)
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(close)
        assertTrue(activity.isFinishing)
    }
}
