package com.synevik.library.ui.screens.chat.additional_views.pre_chat_form.models

/** One row of the pre-chat form; a title resource, when set, wins over the raw title. */
internal data class PreChatItem(
    private val type: Type,
    private val titleRes: Int? = null,
    private val title: String? = null
) {
    enum class Type { WELCOME_TITLE, DEPARTMENT_PICKER, GDPR_CHECKBOX, CONTINUE_BUTTON }

    fun type() = type

    fun titleRes() = titleRes

    fun title() = title
}
