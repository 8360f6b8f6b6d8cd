/*
 * Four modes: chat only, KB only, or either one shown first.
 */
package com.synevik.library.ui.models.chat

enum class ChatViewType { CHAT_ONLY, KB_ONLY, CHAT_FIRST, KB_FIRST }
