/*
 * Coordinates a chat screen's input area with a bot that can take over the conversation and ask
 * for structured answers. Callers push facts in through setters. Bot-related facts (lock flag,
 * parameters, rating, agent) go into one immutable state held in a MutableStateFlow, while online,
 * closed and attachment flags live in plain fields. Once the bot first locks the chat, a
 * lifecycle-bound collector compares each new state with the previous one and reconfigures the
 * input view, keyboard, under-keyboard container and rating or offline banner. User replies come
 * back through sendUserInput, which either sends a normal message or validates and submits a bot
 * answer, then clears the parameters and starts repeatedly reporting the bot user to the listener.
 */
package com.synevik.library.ui.screens.chat.bot_warden

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.util.Log
import android.view.KeyEvent
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.gson.GsonBuilder
import com.synevik.library.R
import com.synevik.library.databinding.FragmentHcChatBinding
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.models.messages.MessageModel
import com.synevik.library.ui.models.messages.MessageModel.AnswerVariant
import com.synevik.library.ui.models.messages.MessageModel.BotParameters
import com.synevik.library.ui.models.messages.MessageModel.BotParameters.FieldType
import com.synevik.library.ui.screens.chat.HcChatViewModel
import com.synevik.library.ui.screens.chat.states.MessageViewState
import com.synevik.library.utils.extensions.hideKeyboard
import com.synevik.library.utils.extensions.tickFlow
import com.synevik.library.utils.logger.HcLogger
import com.synevik.library.utils.uri.SUri
import com.synevik.library.utils.views.additional_chat_container.AdditionalChatContainer
import com.synevik.library.utils.views.additional_chat_container.UnderKeyboardAdditionalChatContainer
import com.synevik.library.utils.views.debug.DebugView
import com.synevik.library.utils.views.input.HcInputView
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.runningFold
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

internal class BotWarden(
    private val lifecycleOwner: LifecycleOwner,

    val binding: FragmentHcChatBinding,

    val viewModel: HcChatViewModel,

    val listener: Listener,

    private val logger: HcLogger
) {

    /**
     * Single source of bot state. Every setter writes a copy(...), so each change produces a new
     * value that the history flow below pairs with its predecessor. MutableStateFlow skips a value
     * equal to the current one, so writing an equal state triggers no handling.
     */
    private val botStateFlow = MutableStateFlow(BotWardenState())

    // Each emission pairs the newest state with the one before it
    private val botStateHistory: StateFlow<Pair<BotWardenState, BotWardenState>> = botStateFlow
        .runningFold(BotWardenState() to BotWardenState()) { history, nextState ->
            nextState to history.first
        }
        .stateIn(lifecycleOwner.lifecycleScope, SharingStarted.Lazily, BotWardenState() to BotWardenState())

    /**
     * Looks the user up again on every state change, not only on agent changes. It is started
     * eagerly so a value is ready when typing emulation reads it, and it is null before the first
     * mapped value.
     */
    private val botUserFlow: StateFlow<HcUserModel?> = botStateFlow
        .map { viewModel.findUser(userId = it.botAgent) }
        .stateIn(lifecycleOwner.lifecycleScope, SharingStarted.Eagerly, null)

    /**
     * Job of the repeating bot-user report started after an answer. It is cancelled by
     * setBotParameters, setBotLocked(false) and resetBot.
     */
    private var typingJob: Job? = null

    /**
     * Replaced on every subscribe call, so at most one state collector runs.
     */
    private var stateJob: Job? = null

    /**
     * Each emission of this flow triggers one onUserModel call in startTypingEmulation.
     */
    private val typingDelay = 500.milliseconds.tickFlow()

    /**
     * Last value passed to setBotLocked, used only to ignore repeated calls. The lock that other
     * methods check is isBotLockedChat in the state.
     */
    private var botLocked = false

    private var chatClosed = false

    /**
     * Chooses between INPUT_WITH_ATTACHMENTS and INPUT_ONLY in refreshBotInput.
     */
    private var withAttachments = false

    /**
     * Last value given to setOnline. It is kept even while the bot locks the chat, so later banner
     * updates use it.
     */
    private var isOnline = false

    fun isBotLocked(): Boolean = botStateFlow.value.isBotLockedChat

    fun isChatClosed(): Boolean = chatClosed

    /**
     * Debug payload: the current user model pretty-printed as JSON. Gson writes a null model as
     * the text "null".
     */
    private fun createUserMessage(): MessageModel {
        val userModel = viewModel.getUserModel()
        val userJson = GsonBuilder().setPrettyPrinting().create().toJson(userModel)
        return MessageModel.fromText(userJson)
    }

    private fun createVersionMessage(): MessageModel {
        val versionText = buildString {
            append("**Version:** 3.4.1")
            append('\n')
        }
        return MessageModel.fromText(versionText)
    }

    /**
     * Choices picked in the input view carry no text, so sendUserInput skips pattern validation
     * for them.
     */
    val messageAreaListener: HcInputView.Listener by lazy {
        object : HcInputView.Listener {
            override fun onAnswer(item: AnswerVariant) {
                sendUserInput(item = item)
            }
        }
    }

    val additionalChatListener: AdditionalChatContainer.Listener by lazy {
        object : AdditionalChatContainer.Listener {
            /**
             * Forwards the score, then asks to hide the rating. setRating ignores that request
             * while the bot locks the chat.
             */
            override fun onRated(rating: Int) {
                viewModel.rate(rating)
                setRating(isVisible = false)
            }
        }
    }

    val underChatListener: UnderKeyboardAdditionalChatContainer.Listener by lazy {
        object : UnderKeyboardAdditionalChatContainer.Listener {

            override fun onText(value: String) {
                // When the field holds "/showdebug", onInputChanged may have opened the numeric
                // keypad. Keypad values are then sent straight to the view model instead of being
                // typed into the field.
                if (binding.inputView.text.toString() == "/showdebug") {
                    sendText(value)
                } else {
                    binding.inputView.insertText(value)
                }
            }

            override fun onBackspace() {
                // Each backspace synthesizes only a key-down event.
                binding.inputView.sendKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            }

            override fun onDate(year: Int, month: Int, day: Int) {
                // Pads to two digits, so month 3 and day 7 become "03 / 07 / " followed by the
                // year. The field text is replaced, not appended.
                val monthText = "%02d".format(month)
                val dayText = "%02d".format(day)
                binding.inputView.setText("$monthText / $dayText / $year")
            }
        }
    }

    private fun rootContext(): Context = binding.root.context

    /**
     * Picks a message by field name first, then by type. For example, fieldName "customer.email"
     * gives the email error whatever the type, and a URL field with another name gives the URL
     * error. Anything else, or no parameters at all, gives null, which is passed on to onError.
     */
    private fun errorMessage(): String? {
        val botParameters = botStateFlow.value.botParameters ?: return null

        return when (botParameters.fieldName) {
            "customer.email" -> rootContext().getString(R.string.hc_error_wrong_email)
            "customer.phone" -> rootContext().getString(R.string.hc_error_wrong_phone)
            else -> when (botParameters.type) {
                FieldType.URL -> rootContext().getString(R.string.hc_error_wrong_url)
                else -> null
            }
        }
    }

    fun setWithAttachments(value: Boolean) {
        withAttachments = value
    }

    private fun hideInput() {
        logger.log(TAG, "hide input")
        binding.inputView.hide()
    }

    /**
     * Cancels any previous job first so only one report loop runs. The loop pauses while the
     * lifecycle is below STARTED and restarts its collection afterwards, until cancelTyping is
     * called.
     */
    private fun startTypingEmulation() {
        typingJob?.cancel()
        typingJob = lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                typingDelay.collect {
                    Log.d(TAG, "Typing bot")
                    // Reads the latest resolved bot user at each tick, so a setBotAgent during the
                    // loop is picked up.
                    listener.onUserModel(botUserFlow.value)
                }
            }
        }
    }

    /**
     * Transitions are keyed on whether parameters exist: losing them unlocks the input and returns
     * early, while gaining them locks it. Rating and parameters are then applied on every other
     * change. As a result, unchanged parameters are applied again when, say, only the rating
     * changes.
     */
    private fun handleStateChange(oldState: BotWardenState, newState: BotWardenState) {

        if (oldState.hasBotParameters() && !newState.hasBotParameters()) {
            logger.log(TAG, "Bot is unlocked chat")
            // Restores free input and the default text keyboard. When offline, setOnline(false)
            // puts back the offline banner that the lock had hidden.
            refreshBotInput()
            applyInputType(botParameters = null)
            if (!isOnline) {
                setOnline(false)
            }
            // Returning here skips the rating, so a rating stored in the same state is shown only
            // on a later change.
            return
        } else {
            if (newState.hasBotParameters() && !oldState.hasBotParameters()) {
                logger.log(TAG, "Bot is locked chat")
                // Hides the banner and drops the keyboard. The field itself is set up by
                // applyParameters further down.
                setAdditionalState(AdditionalChatContainer.State.HIDDEN)
                rootContext().hideKeyboard()
                // With parameters present, this re-stores them through setBotParameters, which
                // also cancels typing emulation.
                reapplyBotInput()
            }
        }

        newState.rating?.let { rating ->
            showRating(
                isVisible = rating.isVisible,
                ratingType = rating.ratingType,
                isReversed = rating.isInverted
            )
        }

        newState.botParameters?.let {
            applyParameters(botParameters = it)
        }
    }

    /**
     * State is handled only from the first lock onward. Because botStateHistory starts lazily, its
     * first collection folds the current state against a default one, so a state filled in before
     * locking is handled as a fresh transition. After each return to STARTED, the collector
     * receives the latest pair again and reapplies it.
     */
    private fun subscribe() {
        stateJob?.cancel()
        stateJob = lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                botStateHistory.collect { (newState, oldState) ->
                    handleStateChange(oldState, newState)
                }
            }
        }
    }

    /**
     * Showing debug turns on the under-keyboard container, debug view and input. Hiding only
     * clears the debug view and drops its listener, leaving the other views as they are.
     */
    fun setDebugVisible(showDebug: Boolean) = with(binding) {
        if (showDebug) {
            underKeyboardContainer.show()
            underKeyboardContainer.setAttachedToKeyboardEvents(true)
            debugView.show()
            inputView.show()

            debugView.setListener(object : DebugView.Listener {
                override fun onDebugItem(item: Bundle) {
                    // Items are matched by the "type" string in the bundle. Unknown types and the
                    // connection-status item do nothing.
                    when (item.getString("type")) {
                        "MENU_SHOW_USER_DATA_VALUE" -> listener.onMessage(
                            MessageViewState.DebugMessage(createUserMessage())
                        )

                        "MENU_SHOW_SDK_DATA" -> listener.onMessage(
                            MessageViewState.DebugMessage(createVersionMessage())
                        )

                        "MENU_SHOW_CONNECTION_STATUS" -> {
                        }
                    }
                }
            })
        } else {
            debugView.clear()
            debugView.setListener(null)
        }
    }

    /**
     * Synchronized keeps concurrent callers from interleaving the cancel with the read-copy-write
     * of the state. The method only stores the parameters; the input changes come from
     * handleStateChange, and only once a lock has started the collector.
     */
    @Synchronized
    fun setBotParameters(botParameters: BotParameters) {
        cancelTyping()

        botStateFlow.value = botStateFlow.value.copy(
            botParameters = botParameters
        )

        if (!isBotLocked()) {
            logger.log(TAG, "bot doesn't locked chat but we saved params")
            return
        }
        if (isChatClosed()) {
            logger.log(TAG, "Chat is closed. We cant show any bot things")
            return
        }
    }

    /**
     * Prefills from the user's profile when the path starts with "customer". For example,
     * ["customer","email"] gives user.email, ["customer","phone"] gives user.phone, and any other
     * path passes null. Without a user model the field is left untouched.
     */
    private fun preselectCustomerData(botParameters: BotParameters) {
        val user = viewModel.getUserModel() ?: return

        val preselectedValue = when (botParameters.path?.firstOrNull()) {
            "customer" -> when (botParameters.path.getOrNull(1)) {
                "email" -> user.email
                "phone" -> user.phone
                else -> null
            }

            else -> null
        }

        binding.inputView.setPreselectedText(preselectedValue)
    }

    private fun applyParameters(botParameters: BotParameters) {
        // Blank or null hints are ignored, so the view keeps its previous hint.
        botParameters.hint.takeIf { !it.isNullOrBlank() }?.let {
            binding.inputView.setHint(botParameters.hint)
        }

        when (botParameters.type) {
            FieldType.INT, FieldType.FLOAT, FieldType.STRING, FieldType.URL -> {
                setInputState(HcInputView.InputState.fromFieldType(botParameters.type))
                binding.underKeyboardContainer.show()

                applyInputType(botParameters)

                preselectCustomerData(botParameters)
            }

            FieldType.COLLECTION, FieldType.BOOLEAN -> {
                // BOOLEAN questions get localized yes/no choices with values "true" and "false".
                // COLLECTION uses the list from the parameters as given.
                val answers = if (botParameters.type == FieldType.BOOLEAN) {
                    createAnswerVariants()
                } else {
                    botParameters.answers
                }

                binding.underKeyboardContainer.setAttachedToKeyboardEvents(false)
                rootContext().hideKeyboard()

                // With no choices the keyboard is still hidden but nothing is shown, and the
                // current input state stays.
                if (!answers.isNullOrEmpty()) {
                    // Answers are written onto the parameters object before showParameters
                    // receives it.
                    botParameters.setAnswers(answers)
                    binding.underKeyboardContainer.hide()
                    binding.inputView.showParameters(botParameters)
                }
            }

            FieldType.BLOCK_INPUT -> {
                hideInput()
            }

            // Date answers come from the picker via underChatListener.onDate, which fills the
            // field as text.
            FieldType.DATE -> {
                binding.underKeyboardContainer.setAttachedToKeyboardEvents(false)
                rootContext().hideKeyboard()

                binding.additionalChatContainer.showDatePicker()

                setInputState(HcInputView.InputState.fromFieldType(botParameters.type))
                binding.underKeyboardContainer.showFor(botParameters.type)
            }

            else -> {}
        }
    }

    /**
     * Kotlin's matches requires the whole text to match: pattern "\\d+" accepts "42" but rejects
     * "42a". Missing parameters or a missing pattern means anything is valid. The regex is
     * compiled on every call.
     */
    private fun isTextValid(text: String): Boolean {
        val botParameters = botStateFlow.value.botParameters ?: return true

        botParameters.pattern?.let {
            return Regex(it).matches(text)
        }

        return true
    }

    /**
     * Null parameters (after unlock) and types without a branch fall back to multi-line sentence
     * text. Email and phone fields get their own keyboards only when the type is STRING.
     */
    private fun applyInputType(botParameters: BotParameters?) {
        val inputType = when (botParameters?.type) {
            FieldType.INT -> InputType.TYPE_CLASS_NUMBER

            FieldType.STRING -> when (botParameters.fieldName) {
                "customer.email" -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS
                "customer.phone" -> InputType.TYPE_CLASS_PHONE
                else -> InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE
            }

            FieldType.URL -> InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI

            FieldType.FLOAT -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL

            else -> InputType.TYPE_CLASS_TEXT or
                    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                    InputType.TYPE_TEXT_FLAG_MULTI_LINE
        }
        binding.inputView.setInputType(inputType)
    }

    /**
     * Acts only while locked: it drops the keyboard, sets the banner to NONE, reattaches the
     * helper container to keyboard events, hides it and empties the input state.
     */
    fun clearBotRequest() {
        if (!isBotLocked()) {
            logger.log(TAG, "Input state: clearChatBotRequest skipped")
        } else {
            logger.log(TAG, "Input state: clearChatBotRequest")
            rootContext().hideKeyboard()
            binding.additionalChatContainer.setState(AdditionalChatContainer.State.NONE)
            binding.underKeyboardContainer.setAttachedToKeyboardEvents(true)
            binding.underKeyboardContainer.hide()
            binding.inputView.setState(HcInputView.InputState.NONE)
        }
    }

    /**
     * While locked, only the input type is refreshed; the input state is left to the bot flow.
     */
    fun refreshBotInput() {
        if (!isBotLocked()) {
            if (withAttachments) {
                setInputState(HcInputView.InputState.INPUT_WITH_ATTACHMENTS)
            } else {
                setInputState(HcInputView.InputState.INPUT_ONLY)
            }
        }
        // Uses whatever parameters are stored, which gives the default text keyboard once the
        // unlock transition has cleared them.
        applyInputType(botStateFlow.value.botParameters)
    }

    /**
     * Relies on chatClosed having been updated by setChatClosed first, because setInputState
     * refuses any non-CLOSED state while that flag is true.
     */
    private fun applyChatClosed(isChatClosed: Boolean) {
        if (isChatClosed) {
            setInputState(HcInputView.InputState.CLOSED)
            rootContext().hideKeyboard()
            binding.underKeyboardContainer.hide()
        } else {
            setInputState(HcInputView.InputState.INPUT_ONLY)

            // On reopen, a visible three-point rating is hidden if the bot locks the chat or the
            // team is online. Otherwise setOnline(false) only updates the toolbar, since setOnline
            // leaves the banner alone while RATING_3 is shown.
            if (binding.additionalChatContainer.getCurrentState() == AdditionalChatContainer.State.RATING_3) {
                if (isBotLocked() || isOnline) {
                    binding.additionalChatContainer.setState(AdditionalChatContainer.State.HIDDEN)
                } else {
                    setOnline(false)
                }
            }
        }
    }

    /**
     * The rating is stored in state rather than shown directly, so it appears only through
     * handleStateChange. The request is refused outright while locked.
     */
    fun setRating(isVisible: Boolean, ratingType: Int = 3, isReversed: Boolean = false) {
        if (isBotLocked()) {
            logger.log(TAG, "Rating requested: $isVisible. Rating type: $ratingType. Can't show 'cause bot locked chat")
            return
        }

        botStateFlow.value = botStateFlow.value.copy(
            rating = BotWardenState.Rating(
                isVisible = isVisible,
                ratingType = ratingType,
                isInverted = isReversed
            )
        )
    }

    private fun createAnswerVariants(): List<AnswerVariant> {
        val yesVariant = AnswerVariant("true", rootContext().getString(R.string.hc_bot_answer_yes))
        val noVariant = AnswerVariant("false", rootContext().getString(R.string.hc_bot_answer_no))
        return listOf(yesVariant, noVariant)
    }

    /**
     * Any type other than 3 maps to five points. For example, type 3 reversed gives
     * RATING_3_INVERTED, and type 5 not reversed gives RATING_5. Hiding delegates to setOnline
     * with the stored flag instead of setting a state here.
     */
    private fun showRating(isVisible: Boolean, ratingType: Int, isReversed: Boolean) {
        if (isVisible) {
            val ratingState = when {
                ratingType == 3 && isReversed -> AdditionalChatContainer.State.RATING_3_INVERTED
                ratingType == 3 && !isReversed -> AdditionalChatContainer.State.RATING_3
                ratingType != 3 && isReversed -> AdditionalChatContainer.State.RATING_5_INVERTED
                else -> AdditionalChatContainer.State.RATING_5
            }
            setAdditionalState(ratingState)
        } else {
            setOnline(isOnline)
        }
    }

    /**
     * The flag is stored before the lock check, so it survives a locked period. The banner changes
     * only when not locked and not showing RATING_3: online hides it, and offline shows OFFLINE
     * unless the chat is closed. The toolbar is updated in every unlocked case.
     */
    fun setOnline(isOnline: Boolean) {
        this.isOnline = isOnline
        if (isBotLocked()) {
            logger.log(TAG, "Online changed: $isOnline. Can't show 'cause bot locked chat")
            return
        }

        if (binding.additionalChatContainer.getCurrentState() != AdditionalChatContainer.State.RATING_3) {
            if (isOnline) {
                setAdditionalState(AdditionalChatContainer.State.HIDDEN)
            } else {
                if (!isChatClosed()) {
                    setAdditionalState(AdditionalChatContainer.State.OFFLINE)
                }
            }
        }

        binding.toolbar.setTeamOnline(isOnline)
    }

    /**
     * Repeated values are ignored. Locking starts or restarts the collector; unlocking stops the
     * typing reports but leaves the collector running.
     */
    fun setBotLocked(isBotLocked: Boolean) {
        if (botLocked == isBotLocked) return
        botLocked = isBotLocked

        logger.log(TAG, "Bot is locked chat: isBotLockedChat = ${isBotLocked()}")

        if (isBotLocked) {
            subscribe()
        } else {
            cancelTyping()
        }

        botStateFlow.value = botStateFlow.value.copy(
            isBotLockedChat = isBotLocked
        )
    }

    /**
     * Repeated values are ignored. The field must be set before applyChatClosed runs.
     */
    fun setChatClosed(isChatClosed: Boolean) {
        if (this.chatClosed == isChatClosed) return

        chatClosed = isChatClosed
        applyChatClosed(isChatClosed)
    }

    /**
     * A new agent id changes the state, so botUserFlow looks the user up again.
     */
    fun setBotAgent(agentId: Int?) {
        botStateFlow.value = botStateFlow.value.copy(
            botAgent = agentId
        )
    }

    /**
     * The departmentId default is read from the view model at each call. Without bot parameters,
     * the input goes out as a normal message; otherwise it becomes the answer to the bot's
     * question.
     */
    fun sendUserInput(
        text: String? = null,
        departmentId: String? = viewModel.getDepartmentId(),
        subject: String? = null,
        uri: SUri? = null,
        item: AnswerVariant? = null
    ) {
        if (!botStateFlow.value.hasBotParameters()) {
            viewModel.sendMessage(
                text = text,
                departmentId = departmentId,
                subject = subject,
                uri = uri
            )
        } else {
            val botParameters = botStateFlow.value.botParameters ?: return

            // Only typed text is validated. Invalid text reports the error and returns before the
            // input is cleared, so the user can correct it.
            if (text != null && !isTextValid(text)) {
                listener.onError(errorMessage())
                return
            }

            // Boolean answers send the chosen label and value. Other types send the chosen item
            // and the typed text, either of which may be null.
            if (botParameters.type == FieldType.BOOLEAN) {
                viewModel.sendBotAnswer(
                    parameters = botParameters,
                    answerLabel = item?.label,
                    answerValue = item?.value
                )
            } else {
                viewModel.sendBotAnswer(
                    parameters = botParameters,
                    selectedAnswer = item,
                    answerValue = text
                )
            }

            // Once the collector is running, clearing the parameters is what handleStateChange
            // sees as the unlock transition.
            botStateFlow.value = botStateFlow.value.copy(
                botParameters = null
            )
            binding.inputView.clear()
            hideInput()
            startTypingEmulation()
        }
        // Reached on both paths unless an earlier return was taken.
        binding.inputView.clear()
        binding.underKeyboardContainer.show()
    }

    /**
     * When locked, this reapplies the stored parameters or hides the input. When unlocked,
     * attachments are decided by the view model's input state, not by withAttachments.
     */
    fun restoreInputState() {
        if (isBotLocked()) {
            reapplyBotInput()
        } else {
            if (viewModel.getInputState().hasAttachments()) {
                setInputState(HcInputView.InputState.INPUT_WITH_ATTACHMENTS)
            } else {
                setInputState(HcInputView.InputState.INPUT_ONLY)
            }
        }
    }

    /**
     * While the chat is closed, only CLOSED passes; other requests are logged and dropped.
     */
    fun setInputState(state: HcInputView.InputState) {
        if (isChatClosed() && state != HcInputView.InputState.CLOSED) {
            logger.log(TAG, "Chat is closed. We cant change the input state: $state")
        } else {
            logger.log(TAG, "Input state: ${state.name}")
            binding.inputView.setState(state)
        }
    }

    /**
     * Checks every change to the field for the two debug commands and ignores other text. When
     * debug isn't allowed, "/showdebug" instead opens the numeric keypad detached from the
     * keyboard, and underChatListener sends its keys as text.
     */
    fun onInputChanged(text: Editable?) = with(binding) {
        if (text.toString() == "/showdebug") {
            if (listener.canShowDebug()) {
                viewModel.showDebugInfo()
            } else {
                underKeyboardContainer.setAttachedToKeyboardEvents(false)
                rootContext().hideKeyboard()
                underKeyboardContainer.showFor(FieldType.INT)
            }
        } else {
            if (text.toString() == "/hidedebug") {
                underKeyboardContainer.setAttachedToKeyboardEvents(true)
                viewModel.hideDebugInfo()
            }
        }
    }

    /**
     * Setting the current state again is a no-op, and OFFLINE never replaces any rating state.
     */
    private fun setAdditionalState(state: AdditionalChatContainer.State) {
        logger.log(TAG, "Additional state: ${state.name}")
        val currentState = binding.additionalChatContainer.getCurrentState()
        if (currentState == state) {
            logger.log(TAG, "Additional state is the same. Skip")
        } else {
            if (currentState.isRating() && state == AdditionalChatContainer.State.OFFLINE) {
                logger.log(TAG, "Rating is visible. Can't show offline state")
            } else {
                binding.additionalChatContainer.setState(state)
            }
        }
    }

    /**
     * Replaces the whole state with defaults, dropping parameters, rating and agent in a single
     * emission.
     */
    private fun resetState() {
        botStateFlow.value = BotWardenState()
    }

    private fun cancelTyping() {
        typingJob?.cancel()
        typingJob = null
    }

    /**
     * The botLocked field and the state collector are left as they are.
     */
    fun resetBot() {
        resetState()
        cancelTyping()
    }

    private fun reapplyBotInput() {
        val parameters = botStateFlow.value.botParameters
        if (parameters != null) {
            setBotParameters(parameters)
        } else {
            hideInput()
        }
    }

    private fun sendText(value: String) {
        viewModel.sendUserText(value)
    }

    interface Listener {

        /**
         * Receives the bot user, possibly null, once per emission of the typing flow.
         */
        fun onUserModel(userModel: HcUserModel?)

        fun onMessage(state: MessageViewState)

        fun canShowDebug(): Boolean

        /**
         * The message is null when no error text fits the field.
         */
        fun onError(message: String?)
    }

    private companion object {
        const val TAG = "ChatWarden"
    }
}
