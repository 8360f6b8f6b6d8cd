/*
 * Covers ChatData.merge, parcelling and the lookups by wire name. merge is treated as applying an
 * update onto a known chat: only the fields the update sets replace known ones, and the unread
 * counter follows its own rules. The parcel test writes a chat with nested models, a list holding
 * a null, and null fields, and expects an equal object back.
 */
package com.synevik.library.ui.models.chat

import android.os.Parcel
import com.synevik.library.ui.models.messages.MessageModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatDataTest {
    private val known = ChatData(
        id = 5, status = 1, agent = 7, departmentId = 3, heardFrom = 10, dateToSort = 20,
        unreadMessagesCount = 4, communicatedAgents = mutableSetOf(7, 8)
    )

    @Test
    fun mergeTakesOnlyTheValuesAnUpdateSets() {
        // An update with only the id and isClosed leaves the known chat unchanged.
        val merged = known.merge(ChatData(id = 5, isClosed = true))
        assertEquals(known, merged)
        assertFalse("closed only together with a status", merged.isClosed)
        assertEquals(setOf(7, 8), merged.communicatedAgents)
        // The agent set is a new instance, so a later change to one chat's set does not show in
        // the other.
        assertNotSame(known.communicatedAgents, merged.communicatedAgents)

        val message = MessageModel(id = 1, text = "hi")
        val update = known.merge(
            ChatData(status = 2, isClosed = true, agent = 9, departmentId = 4, heardFrom = 11, dateToSort = 21, lastMessage = message)
        )
        assertTrue(update.isClosed)
        assertEquals("2 9 4 11 21", listOf(update.status, update.agent, update.departmentId, update.heardFrom, update.dateToSort).joinToString(" "))
        assertEquals(message, update.lastMessage)
        // lastMessage is equal to the message passed in but is a distinct instance.
        assertNotSame(message, update.lastMessage)
    }

    @Test
    fun mergeCountsUnreadMessagesByItsRules() {
        // Traced against known's count of 4: a negative count gives 0, and a positive count
        // replaces it (6). isUnreadCounterCleared forces 0. flagAddUnread with a count of 0 gives
        // 1, and flagAddUnread alone leaves 4.
        assertEquals(0, known.merge(ChatData(unreadMessagesCount = -3)).unreadMessagesCount)
        assertEquals(6, known.merge(ChatData(unreadMessagesCount = 6)).unreadMessagesCount)
        assertEquals(0, known.merge(ChatData(unreadMessagesCount = 6, isUnreadCounterCleared = true)).unreadMessagesCount)
        assertEquals(1, known.merge(ChatData(unreadMessagesCount = 0, flagAddUnread = true)).unreadMessagesCount)
        assertEquals(4, known.merge(ChatData(flagAddUnread = true)).unreadMessagesCount)
        assertFalse(ChatData().getHasUnreadMessages())
    }

    @Test
    fun roundTripsThroughAParcel() {
        val chat = known.copy(
            createdAt = null, lastMessage = MessageModel(text = "hi", broadcast = MessageModel.Broadcast(2, MessageModel.Broadcast.Type.TARGETED)),
            customer = HcUserModel(1, "Alex", "a@b.c", null), closedAt = 30, rating = 5, draftMessage = "draft",
            tags = listOf(ChatData.ChatProvider.Web, null), createdBy = ChatData.CreatedWith.BROADCAST_REPLY,
            chatProvider = ChatData.ChatProvider.Telegram, isLockedByBot = true
        )
        val parcel = Parcel.obtain()
        chat.writeToParcel(parcel, 0)
        // Rewinding to position 0 is needed, or createFromParcel would start reading at the end of
        // the written data.
        parcel.setDataPosition(0)
        assertEquals(chat, ChatData.CREATOR.createFromParcel(parcel))
    }

    @Test
    fun readsWireValues() {
        assertEquals(ChatData.CreatedWith.AGENT_MESSAGE, ChatData.CreatedWith.fromValue("agent_message"))
        // Lookups match only the lowercase wire value. An uppercase name or null gives null.
        assertNull(ChatData.CreatedWith.fromValue("AGENT_MESSAGE"))
        assertEquals(ChatData.ChatProvider.WhatsApp, ChatData.ChatProvider.fromValue("whatsapp"))
        assertNull(ChatData.ChatProvider.fromValue(null))
    }
}
