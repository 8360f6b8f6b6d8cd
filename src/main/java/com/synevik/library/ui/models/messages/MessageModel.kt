/*
 * A mutable message record that Parcelable carries as one Gson JSON string. Its nested types
 * describe the sender, a map location, an article reference, a broadcast and the bot's field
 * request.
 */
package com.synevik.library.ui.models.messages

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.Gson

/**
 * One chat message. Attachments are optional fields beside the text; TextParsingTools turns the
 * whole message into the parts HcMessageView renders.
 */
data class MessageModel(
    var id: Int = -1,
    var chatId: Int = -1,
    var text: String? = null,
    var from: From = From.CUSTOMER,
    var agentId: Int? = null,
    var createdAt: Long = 0,
    var isPrivate: Boolean = false,
    var botParameters: BotParameters? = null,
    var broadcast: Broadcast? = null,
    var imageUrl: String? = null,
    var imageUri: String? = null,
    var file: String? = null,
    var videoUrl: String? = null,
    var location: Location? = null,
    var articleId: Int? = null,
    var story: String? = null,
) : Parcelable {

    /**
     * Shallow copy: the BotParameters, Broadcast and Location objects are shared with other, so
     * setAnswers on the copy's parameters also shows in the original.
     */
    constructor(other: MessageModel) : this(
        other.id, other.chatId, other.text, other.from, other.agentId, other.createdAt,
        other.isPrivate, other.botParameters, other.broadcast, other.imageUrl, other.imageUri,
        other.file, other.videoUrl, other.location, other.articleId, other.story
    )

    /**
     * HcChatFragment draws only CUSTOMER messages on the user's side and clears the typing label
     * when the last message is from anyone else.
     */
    enum class From { CUSTOMER, AGENT, BOT }

    data class AnswerVariant(val value: String, val label: String)

    data class Location(val latitude: Double, val longitude: Double)

    data class Article(val id: Int, val title: String? = null, val url: String? = null)

    data class Broadcast(val id: Int = -1, val type: Type? = null) {
        enum class Type { TARGETED, MANUAL_CHAT }
    }

    /** What a bot asks for: the field to fill, how to check it and the answers to choose from. */
    data class BotParameters(
        val type: FieldType,
        val fieldName: String? = null,
        val path: List<String>? = null,
        val hint: String? = null,
        val pattern: String? = null,
        private var answerVariants: List<AnswerVariant>? = null,
    ) {
        /**
         * Read-only view of the answer list; setAnswers is the only way to change it after
         * construction.
         */
        val answers: List<AnswerVariant>? get() = answerVariants

        fun setAnswers(answers: List<AnswerVariant>) {
            answerVariants = answers
        }

        enum class FieldType { INT, FLOAT, STRING, URL, COLLECTION, BOOLEAN, BLOCK_INPUT, DATE }
    }

    override fun describeContents(): Int = 0

    // The whole model travels as one JSON string
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Gson keys the JSON by field name, so renaming a property changes what is written and
        // read back.
        parcel.writeString(Gson().toJson(this))
    }

    companion object {
        /**
         * A customer message with only its text set; id and chatId stay -1.
         */
        fun fromText(text: String) = MessageModel(text = text)

        @JvmField
        val CREATOR: Parcelable.Creator<MessageModel> = object : Parcelable.Creator<MessageModel> {
            // Reads the single string that writeToParcel wrote, so both sides must use the same
            // Gson setup.
            override fun createFromParcel(parcel: Parcel): MessageModel =
                Gson().fromJson(parcel.readString(), MessageModel::class.java)

            override fun newArray(size: Int): Array<MessageModel?> = arrayOfNulls(size)
        }
    }
}
