/*
 * ChatData holds one chat's state, combines partial updates and moves across Android parcels.
 * merge builds an updated copy from an incoming ChatData, treating default or sentinel values in
 * the incoming object as "not provided". writeToParcel and CREATOR.createFromParcel encode and
 * decode the fields by hand, in one shared fixed order. Each nullable value is guarded by an int
 * presence flag. CreatedWith and ChatProvider turn string values into typed constants.
 */
package com.synevik.library.ui.models.chat

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.utils.constants.isValidId
import kotlinx.parcelize.Parcelize

/**
 * The defaults work as "unset" markers for merge: -1 for agent and departmentId, 0 for heardFrom
 * and dateToSort, and Integer.MIN_VALUE for unreadMessagesCount.
 */
data class ChatData(
    var id: Int = -1,
    var heardFrom: Long = 0,
    var status: Int? = null,
    var createdAt: Long? = 0,
    var dateToSort: Long = 0,
    var lastMessageAt: Long = 0,
    var lastMessage: MessageModel? = null,
    var customer: HcUserModel = HcUserModel(),
    var agent: Int = -1,
    var closedAt: Long? = null,
    var rating: Int? = null,
    var isOnline: Boolean = false,
    var communicatedAgents: MutableSet<Int> = mutableSetOf(),
    var draftMessage: String? = null,
    var unreadMessagesCount: Int = Integer.MIN_VALUE,
    var isClosed: Boolean = false,
    var isBroadcast: Boolean = false,
    var isUnreadCounterCleared: Boolean = false,
    var flagAddUnread: Boolean = false,
    var departmentId: Int = -1,
    var applicationId: Int? = null,
    var tags: List<Parcelable?>? = null,
    var isLockedByBot: Boolean = false,
    var isIntegrationError: Boolean = false,
    var createdBy: CreatedWith? = null,
    var chatProvider: ChatProvider? = null
) : Parcelable {

  /**
   * value holds the lowercase form that fromValue matches. The parcel stores the constant's name
   * instead.
   */
  enum class CreatedWith(val value: String) {
    CUSTOMER_MESSAGE("customer_message"),
    AGENT_MESSAGE("agent_message"),
    BROADCAST_REPLY("broadcast_reply");

    companion object {
      /**
       * The match is exact and case-sensitive. Null or unknown input returns null.
       */
      fun fromValue(string: String?): CreatedWith? {
        return entries.firstOrNull { it.value == string }
      }
    }
  }

  sealed class ChatProvider private constructor(val value: String, private val isMessenger: Boolean) : Parcelable {
    @Parcelize
    data object Facebook : ChatProvider("facebook", isMessenger = true)

    @Parcelize
    data object Telegram : ChatProvider("telegram", isMessenger = true)

    @Parcelize
    data object Instagram : ChatProvider("instagram", isMessenger = true)

    @Parcelize
    data object WhatsApp : ChatProvider("whatsapp", isMessenger = true)

    @Parcelize
    data object Viber : ChatProvider("viber", isMessenger = true)

    @Parcelize
    data object Android : ChatProvider("android", isMessenger = false)

    @Parcelize
    data object IOS : ChatProvider("ios", isMessenger = false)

    @Parcelize
    data object Web : ChatProvider("web", isMessenger = false)

    @Parcelize
    data object Email : ChatProvider("email", isMessenger = false)

    @Parcelize
    data object Multichannel : ChatProvider("multichannel", isMessenger = false)

    companion object {
      /**
       * A new provider needs its own branch here. Otherwise its value falls through to null.
       */
      fun fromValue(string: String?): ChatProvider? {
        return when (string) {
          Facebook.value -> Facebook
          Telegram.value -> Telegram
          Instagram.value -> Instagram
          WhatsApp.value -> WhatsApp
          Viber.value -> Viber
          Android.value -> Android
          IOS.value -> IOS
          Web.value -> Web
          Email.value -> Email
          Multichannel.value -> Multichannel
          else -> null
        }
      }
    }
  }


  /**
   * Only a positive count returns true, so both 0 and the MIN_VALUE sentinel give false.
   */
  fun getHasUnreadMessages() = unreadMessagesCount > 0

  // Returns a copy of this chat updated with the values that are set in [chat]
  fun merge(chat: ChatData): ChatData {
    // copy() is shallow, so reference fields such as customer and communicatedAgents start out
    // shared with this. Fields that merge never touches, such as id, createdAt, lastMessageAt,
    // customer, closedAt and rating, keep this chat's values.
    val result = this.copy()
    // isClosed is taken from chat only when chat carries a status. With a null status, result
    // keeps this chat's isClosed.
    chat.status?.let {
      result.status = it
      result.isClosed = chat.isClosed
    }

    // A new set keeps later changes to result's agents away from this chat's set. The incoming
    // chat's agents are not added.
    result.communicatedAgents = mutableSetOf()
    result.communicatedAgents.addAll(communicatedAgents)

    if (chat.agent.isValidId()) result.agent = chat.agent
    if (chat.departmentId.isValidId()) result.departmentId = chat.departmentId
    if (chat.heardFrom > 0) result.heardFrom = chat.heardFrom
    if (chat.dateToSort > 0) result.dateToSort = chat.dateToSort
    // MIN_VALUE means "not sent" and leaves the count as it is. A sent negative value such as -3
    // is clamped to 0.
    if (chat.unreadMessagesCount != Integer.MIN_VALUE) {
      result.unreadMessagesCount = chat.unreadMessagesCount.coerceAtLeast(minimumValue = 0)
    }

    // The order of these steps matters. With an existing count of 5, a cleared flag plus
    // flagAddUnread gives 0, then 1. flagAddUnread on its own leaves a count of 3 at 3.
    if (chat.isUnreadCounterCleared) result.unreadMessagesCount = 0
    if (chat.flagAddUnread) {
      if (result.unreadMessagesCount == 0) result.unreadMessagesCount++
    }

    chat.lastMessage?.let {
      // The new message is built with MessageModel's constructor from the incoming message, so it
      // is never assigned by reference.
      result.lastMessage = MessageModel(it)
    }

    return result
  }

  override fun describeContents(): Int {
    // Returns 0 because no file descriptors are written.
    return 0
  }

  // Each nullable value is preceded by a 0/1 presence flag
  @SuppressLint("WriteParcelable")
  override fun writeToParcel(parcel: Parcel, flags: Int) {
    // Every write here must match createFromParcel field for field. A change in order or type on
    // one side shifts every read after it.
    parcel.writeInt(id)
    parcel.writeLong(heardFrom)

    if (status == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(status!!)
    }

    if (createdAt == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeLong(createdAt!!)
    }

    parcel.writeLong(dateToSort)
    parcel.writeLong(lastMessageAt)

    if (lastMessage == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      lastMessage!!.writeToParcel(parcel, flags)
    }

    // customer is non-null, so it is written with no presence flag.
    customer.writeToParcel(parcel, flags)
    parcel.writeInt(agent)

    if (closedAt == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeLong(closedAt!!)
    }

    if (rating == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(rating!!)
    }

    parcel.writeInt(if (isOnline) 1 else 0)
    // A count goes first, so the reader knows how many ints to read.
    parcel.writeInt(communicatedAgents.size)
    for (agentId in communicatedAgents) {
      parcel.writeInt(agentId)
    }

    // writeString takes null, so draftMessage needs no flag.
    parcel.writeString(draftMessage)
    parcel.writeInt(unreadMessagesCount)
    parcel.writeInt(if (isClosed) 1 else 0)
    parcel.writeInt(if (isBroadcast) 1 else 0)
    parcel.writeInt(if (isUnreadCounterCleared) 1 else 0)
    parcel.writeInt(if (flagAddUnread) 1 else 0)
    parcel.writeInt(departmentId)

    if (applicationId == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      parcel.writeInt(applicationId!!)
    }

    if (tags == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      // Writes the flag, then the size, then each tag. writeParcelable also records the tag's
      // class and handles null elements.
      parcel.writeInt(tags!!.size)
      for (tag in tags!!) {
        parcel.writeParcelable(tag, flags)
      }
    }

    parcel.writeInt(if (isLockedByBot) 1 else 0)
    parcel.writeInt(if (isIntegrationError) 1 else 0)

    if (createdBy == null) {
      parcel.writeInt(0)
    } else {
      parcel.writeInt(1)
      // Stores the enum name, not value, to match valueOf on the reading side.
      parcel.writeString(createdBy!!.name)
    }

    // No presence flag is written. writeParcelable writes its own null marker, and readParcelable
    // gives null back.
    parcel.writeParcelable(chatProvider, flags)
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<ChatData> = object : Parcelable.Creator<ChatData> {
      @SuppressWarnings("deprecation")
      @SuppressLint("ParcelClassLoader")
      override fun createFromParcel(parcel: Parcel): ChatData {
        // Starts from defaults, so tags stays null when its flag is 0.
        val chat = ChatData()

        chat.id = parcel.readInt()
        chat.heardFrom = parcel.readLong()

        val statusExist = parcel.readInt() != 0
        chat.status = if (statusExist) parcel.readInt() else null

        val createdAtExist = parcel.readInt() != 0
        chat.createdAt = if (createdAtExist) parcel.readLong() else null

        chat.dateToSort = parcel.readLong()
        chat.lastMessageAt = parcel.readLong()

        val lastMessageExist = parcel.readInt() != 0
        chat.lastMessage = if (lastMessageExist) MessageModel.CREATOR.createFromParcel(parcel) else null
        chat.customer = HcUserModel.CREATOR.createFromParcel(parcel)
        chat.agent = parcel.readInt()

        val closedAtExist = parcel.readInt() != 0
        chat.closedAt = if (closedAtExist) parcel.readLong() else null

        val ratingExist = parcel.readInt() != 0
        chat.rating = if (ratingExist) parcel.readInt() else null
        chat.isOnline = parcel.readInt() != 0

        // LinkedHashSet keeps the agents in the order they were written.
        LinkedHashSet<Int>().apply {
          repeat(parcel.readInt()) { add(parcel.readInt()) }
          chat.communicatedAgents = this
        }

        chat.draftMessage = parcel.readString()
        chat.unreadMessagesCount = parcel.readInt()
        chat.isClosed = parcel.readInt() != 0
        chat.isBroadcast = parcel.readInt() != 0
        chat.isUnreadCounterCleared = parcel.readInt() != 0
        chat.flagAddUnread = parcel.readInt() != 0
        chat.departmentId = parcel.readInt()

        val applicationIdExist = parcel.readInt() != 0
        chat.applicationId = if (applicationIdExist) parcel.readInt() else null

        val tagsExist = parcel.readInt() != 0
        if (tagsExist) {
          val size = parcel.readInt()
          val tagsArray = arrayListOf<Parcelable?>()
          repeat(size) {
            // The tag classes must be reachable through ChatData's class loader, or this read
            // fails.
            tagsArray.add(parcel.readParcelable(ChatData::class.java.classLoader))
          }
          chat.tags = tagsArray
        }

        chat.isLockedByBot = parcel.readInt() != 0
        chat.isIntegrationError = parcel.readInt() != 0

        val createdByExist = parcel.readInt() != 0
        // valueOf throws on a name that no constant has. Renaming a constant breaks parcels that
        // still hold the old name.
        chat.createdBy = if (createdByExist) CreatedWith.valueOf(parcel.readString()!!) else null

        chat.chatProvider = parcel.readParcelable(ChatData::class.java.classLoader)

        return chat
      }

      override fun newArray(size: Int): Array<ChatData?> {
        // Each slot starts as null, as the Parcelable.Creator array contract expects.
        return arrayOfNulls(size)
      }
    }
  }
}
