package com.synevik.library.core.options

import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.ui.models.chat.ChatViewType

/** What a host app sets up the SDK with. */
data class HcOptions(
    val chatViewType: ChatViewType = ChatViewType.CHAT_ONLY,
    val isBrandingVisible: Boolean = true,
    val isAttachmentsEnabled: Boolean = true,
    val theme: HCTheme = HCTheme(),
)
