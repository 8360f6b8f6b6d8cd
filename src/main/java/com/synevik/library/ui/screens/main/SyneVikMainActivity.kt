/*
 * Hosts the chat and knowledge base screens in one activity, showing either a single screen or a
 * two-tab bar depending on the view model's config. The layout is built once the SDK state first
 * reports it is initialized. Startup and new intents both go through handleIntent. It sets the
 * view type, puts the chats list or the knowledge base fragment into the main container, and may
 * stack a chat fragment over it in a separate chat container, using the view model's last-screen
 * data. The "close" broadcast, chat fragment callbacks and most back presses end in
 * onChatsListRequested, which stores the current fragment tag in the view model and finishes the
 * activity. Tab views are built in code and found again by their tags.
 */
package com.synevik.library.ui.screens.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.core.view.setMargins
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.synevik.library.R
import com.synevik.library.core.options.theme.HCTheme
import com.synevik.library.databinding.ActivityHcChatBinding
import com.synevik.library.ui.models.chat.ChatViewType
import com.synevik.library.ui.models.chat.LastScreenModel
import com.synevik.library.ui.screens.base.HCBaseActivity
import com.synevik.library.ui.screens.chat.HcChatFragment
import com.synevik.library.ui.screens.chat.base.HcBaseChatsFragment
import com.synevik.library.ui.screens.knowledge_base.base.HcKbBaseArticleFragment
import com.synevik.library.utils.extensions.addFragment
import com.synevik.library.utils.extensions.dpToPx
import com.synevik.library.utils.extensions.getCurrentFragmentTag
import com.synevik.library.utils.extensions.getFragmentByTag
import com.synevik.library.utils.extensions.loadFont
import com.synevik.library.utils.extensions.openBrandingPage
import com.synevik.library.utils.extensions.removeFragment
import com.synevik.library.utils.extensions.replaceFragment
import com.synevik.library.utils.extensions.setNavigationBarColor
import com.synevik.library.utils.extensions.setStatusBarColor
import com.synevik.library.utils.extensions.toOpaqueColor
import com.synevik.library.utils.theme_controller.HcColorDelegate

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

import top.defaults.drawabletoolbox.DrawableBuilder

/**
 * The overriding methods below are the callbacks that the chats list, chat and article fragments
 * reach through these three listener interfaces.
 */
internal class SyneVikMainActivity : HCBaseActivity(),
    HcBaseChatsFragment.Listener, HcChatFragment.Listener,
    HcKbBaseArticleFragment.Listener {
    private lateinit var binding: ActivityHcChatBinding
    private val viewModel: SyneVikMainViewModel by viewModel()
    /**
     * Starts as CHAT_ONLY and takes the config value only in showDefaultChatIfEmpty, so a
     * handleIntent that runs before that sees CHAT_ONLY.
     */
    private var chatViewType = ChatViewType.CHAT_ONLY

    companion object {
        internal fun createIntent(context: Context) =
            Intent(context, SyneVikMainActivity::class.java)
    }

    /**
     * Registered only between onResume and onPause. An intent whose "type" extra is "close" leaves
     * through onChatsListRequested, and every other value is ignored.
     */
    private val closeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.getStringExtra("type")) {
                "close" -> onChatsListRequested()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityHcChatBinding.inflate(layoutInflater).also { setContentView(it.root) }

        // Enabled from the start, so every back press goes to handleBack instead of the default
        // finish.
        onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBack()
            }
        })

        applyTheme(themeController().theme)

        setNavigationEnabled()

        // Collection pauses below STARTED and resumes later, so an initialized state can arrive
        // many times; showDefaultChatIfEmpty returns early once any fragment exists.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.sdkState.collect {
                    if (it.state.isInitialized) showDefaultChatIfEmpty()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        viewModel.release()
    }

    override fun bindLiveData() {
        // The unread count only drives the dot on tab 0, the chats tab.
        viewModel.unreadChats.observe(this, ::onUnreadChatsCountChanges)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // showFragment reads the article url from the activity's own intent
        setIntent(intent)
        handleIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver)
    }

    override fun onResume() {
        super.onResume()
        // Chats are reloaded and the subscription renewed on every resume, and the receiver
        // registered here is the one removed in onPause.
        viewModel.loadChats()
        viewModel.subscribe()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(closeReceiver, IntentFilter("HC_BROADCAST"))
    }

    override fun openChat(
        chatId: Int?, agents: Set<Int?>?,
        isClosed: Boolean,
        isTablet: Boolean,
        isBroadcastChat: Boolean,
        isUserHaveChats: Boolean,
        isBotLockedChat: Boolean,
        mediaData: Uri?,
        textData: String?,
        withSlideAnimation: Boolean,
        unreadChatsCount: Int
    ) {
        // A null chat id is passed to the fragment as -1.
        val fragment = HcChatFragment.newInstance(
            chatId ?: -1,
            agents,
            isClosed,
            isBroadcastChat = isBroadcastChat,
            isUserHaveChats = isUserHaveChats,
            isBotLockedChat = isBotLockedChat,
            unreadChatsCount = unreadChatsCount
        )
        val enterAnimation =
            if (withSlideAnimation) R.anim.anim_hc_enter_from_right else R.anim.anim_hc_fade_in
        // Added rather than replaced, into the chat container, so the chat sits on top of the list
        // or knowledge base. The "HcChatFragment" tag is how closeChatFragment and
        // restoreLastScreen find it again.
        supportFragmentManager.addFragment(
            R.id.chat_fragment_container,
            fragment,
            "HcChatFragment",
            enterAnimation,
            R.anim.anim_hc_exit_to_right
        )
    }

    override fun closeChatFragment() {
        // Returns quietly when no chat fragment is present.
        val fragment = supportFragmentManager.getFragmentByTag("HcChatFragment")
                as HcChatFragment? ?: return
        supportFragmentManager.removeFragment(
            fragment,
            R.anim.anim_hc_enter_from_right,
            R.anim.anim_hc_exit_to_right
        )
    }

    override fun finish() {
        super.finish()
        // Replaces the default transition so the closing screen slides out to the bottom.
        overridePendingTransition(R.anim.anim_hc_none, R.anim.anim_hc_slide_out_bottom)
    }

    private fun handleIntent(intent: Intent) {
        // getInt gives 0 for a missing key, so chatId is null only when the intent has no extras;
        // a missing id therefore reaches lastScreenFor as 0 and is mapped to null below.
        val chatId: Int? = intent.extras?.getInt("id")

        // Kept nullable so that an absent flag stays distinct from an explicit false.
        val isBroadcastChat: Boolean? =
            if (intent.extras?.containsKey("isBroadcast") == true) intent.extras?.getBoolean("isBroadcast") else null

        val kbData = intent.extras?.getString("kb_article_url")

        // A knowledge base article link is ignored in CHAT_ONLY mode. KB_ONLY keeps its single
        // screen; the tabbed modes force the KB tab to be selected.
        val kbAvailable = kbData != null && chatViewType != ChatViewType.CHAT_ONLY

        // For example, with CHAT_FIRST and an article url, the view type becomes KB_FIRST. In that
        // branch restoreLastScreen is not called, so no chat is opened.
        if (kbAvailable) {
            applyChatViewType(if (chatViewType == ChatViewType.KB_ONLY) chatViewType else ChatViewType.KB_FIRST)
        } else {
            applyChatViewType(chatViewType)

            // Ids of zero or below count as no chat, so id -3 becomes null.
            val data = viewModel.lastScreenFor(
                chatId = if (chatId != null && chatId <= 0) null else chatId,
                isBroadcastChat = isBroadcastChat
            )

            restoreLastScreen(data)
        }
    }

    private fun applyChatViewType(chatViewType: ChatViewType) {
        when (chatViewType) {
            ChatViewType.CHAT_ONLY, ChatViewType.KB_ONLY -> {
                binding.bottomOutline.isVisible = false
                binding.navigationChatKb.isVisible = false
                val fragmentType =
                    if (chatViewType == ChatViewType.CHAT_ONLY) 0
                    else 1
                showFragment(fragmentType)
            }
            ChatViewType.CHAT_FIRST, ChatViewType.KB_FIRST -> {
                binding.bottomOutline.isVisible = true
                binding.navigationChatKb.apply {
                    isVisible = true
                    // Clearing first keeps repeated calls, such as from onNewIntent, from adding
                    // duplicate tabs.
                    removeAllViews()
                    addView(createTabView(0))
                    addView(createTabView(1))
                    children.forEach { view -> view.setOnClickListener { onTabClicked(binding, it) } }
                }
                val selectedFragment =
                    if (chatViewType == ChatViewType.CHAT_FIRST) 0
                    else 1
                showFragment(selectedFragment)
                // The selection matches the Int tag set in createTabView, so 0 marks the chats tab
                // and 1 the knowledge base tab.
                binding.navigationChatKb.selectTab(selectedFragment)
            }
        }
    }

    private fun onTabClicked(binding: ActivityHcChatBinding, view: View) {
        binding.navigationChatKb.apply {
            selectTab(view.tag)
        }
        // The tag is the Int view type from createTabView, so the cast holds for tabs built here.
        showFragment(fragmentType = view.tag as Int)
    }

    override fun onChatsListRequested() {
        // Falls back to "HCChatsListFragment" when the fragment manager reports no current tag.
        val currentScreen = supportFragmentManager.getCurrentFragmentTag()
            ?: "HCChatsListFragment"
        viewModel.setCurrentScreen(currentScreen)
        finish()
    }

    private fun showDefaultChatIfEmpty() {
        val currentFragments = supportFragmentManager.fragments
        // Any existing fragment means the screen was already built, for example on a later STARTED
        // pass.
        if (currentFragments.isNotEmpty()) return

        this.chatViewType = viewModel.config.chatViewType
        // Switches the chat view's navigation off again after onCreate switched it on.
        binding.chatView.setNavigationEnabled(false)
        handleIntent(intent)
    }

    // Fragment type 0 is the chats list, any other value the knowledge base
    private fun showFragment(fragmentType: Int) {
        when (fragmentType) {
            0 -> {
                val chatsListFragment = HcBaseChatsFragment.newInstance()
                supportFragmentManager.replaceFragment(
                    R.id.fragment_container,
                    chatsListFragment,
                    "HcBaseChatsFragment",
                    R.anim.anim_hc_none,
                    R.anim.anim_hc_none
                )
            }
            else -> {
                // Reads the activity's own intent, which onNewIntent replaces before calling
                // handleIntent, so a new article url is picked up.
                val kbData = intent.getStringExtra("kb_article_url")
                val kbFragment = if (kbData == null) HcKbBaseArticleFragment.newInstance()
                else HcKbBaseArticleFragment.newInstanceForArticle(kbData)

                // chatFragment is non-null only when replaceFragment hands back a chats list
                // fragment; otherwise onSelected is skipped.
                val chatFragment = supportFragmentManager.replaceFragment(
                    R.id.fragment_container,
                    kbFragment,
                    "HcKbBaseArticleFragment",
                    R.anim.anim_hc_none,
                    R.anim.anim_hc_none
                ) as? HcBaseChatsFragment

                (supportFragmentManager.getFragmentByTag("HcKbBaseArticleFragment")
                        as HcKbBaseArticleFragment?)?.onShown()
                chatFragment?.onSelected()
            }
        }
    }

    internal fun handleBack() {
        try {
            // Decides by the last fragment in the manager's list. A chat is popped. An article
            // with inner history pops its child stack, and otherwise, as with any other fragment
            // or none, the activity finishes. Any exception is swallowed, so a failed back press
            // does nothing.
            when (val fragment = supportFragmentManager.fragments.lastOrNull()) {
                is HcChatFragment -> supportFragmentManager.popBackStack()
                is HcKbBaseArticleFragment -> {
                    if (fragment.canGoBack()) {
                        fragment.childFragmentManager.popBackStack()
                    } else {
                        onChatsListRequested()
                    }
                }
                else -> onChatsListRequested()
            }
        } catch (e: Exception) {
            // ignored
        }
    }

    private fun restoreLastScreen(data: LastScreenModel) {
        val isChatOnly = chatViewType == ChatViewType.CHAT_ONLY
        // && binds before ||, so this reads (not closed and CHAT_ONLY) or forceOpen. An open chat
        // in KB_FIRST mode without forceOpen opens nothing.
        val shouldHandleChat = !data.isClosed && isChatOnly || data.forceOpen
        val chatFragment = supportFragmentManager
            .getFragmentByTag("HcChatFragment") as HcChatFragment?

        if (chatFragment != null) {
            // An existing chat is popped first. If one was present, the new chat slides in from
            // the right instead of fading in.
            supportFragmentManager.popBackStack()
        }

        if (shouldHandleChat) {
            openChat(
                chatId = data.chatId,
                isBroadcastChat = data.isBroadcast,
                isClosed = data.isClosed,
                isUserHaveChats = data.chatId != null,
                withSlideAnimation = chatFragment != null
            )
        }
    }

    internal fun applyTheme(theme: HCTheme) {
        window.decorView.setBackgroundColor(theme.chatArea.backgroundColor)
        // A null status bar colour falls back to the toolbar background, and the navigation bar
        // likewise falls back to the message area background.
        this.setStatusBarColor(theme.toolbarArea.statusBarColor ?: theme.toolbarArea.backgroundColor)
        this.setNavigationBarColor(theme.messageArea.navigationBarColor ?: theme.messageArea.backgroundColor)

        binding.chatView.applyTheme(themeController())
        binding.brandingView.apply {
            setTheme(themeController().theme)
            // Branding visibility comes from config each time the theme is applied.
            isVisible = viewModel.config.isBrandingVisible
            setOnClickListener {
                onBrandingClick(it)
            }
        }
        binding.bottomOutline.setBackgroundColor(theme.messageArea.outlineColor)
    }

    private fun setNavigationEnabled() {
        binding.chatView.setNavigationEnabled(true)
    }

    private fun onUnreadChatsCountChanges(count: Int) {
        // Tag 0 is the chats tab, whose dot shows while at least one chat is unread.
        binding.navigationChatKb.setIndicatorVisible(
            0,
            count > 0
        )
    }

    private fun LinearLayout.selectTab(tag: Any) {
        // Every child is restyled, so exactly the tabs whose tag equals the given one look
        // selected.
        children.forEach { updateTabState(it, it.tag == tag) }
    }

    /**
     * Only a child whose tag equals the given one triggers the change, and the function returns
     * after the first such child. With no match nothing changes.
     */
    private fun LinearLayout.setIndicatorVisible(tag: Any?, isVisible: Boolean) {
        children.forEach {
            if (it.tag != tag) return@forEach

            val indicator = findViewWithTag<AppCompatImageView>("indicator")
            indicator.isVisible = isVisible
            return
        }
    }

    private fun onBrandingClick(view: View) {
        // Clicks are ignored while the branding view is not fully opaque.
        if (view.alpha != 1f) return

        openBrandingPage()
    }

    // View type 0 is the chats tab, 1 the knowledge base tab
    private fun createTabView(viewType: Int): View {
        val chatArea = themeController().theme.chatArea
        val iconBackgroundColor = chatArea.backgroundColor
        val iconRes: Int
        val textRes: Int
        when (viewType) {
            0 -> {
                iconRes = R.drawable.ic_hc_message_circle
                textRes = R.string.hc_type_chat
            }
            1 -> {
                iconRes = R.drawable.ic_hc_search_large
                textRes = R.string.hc_type_kb
            }
            else -> error("Unknown view type")
        }

        // Zero width with weight 1 makes the two tabs share the bar's width equally. The tag is
        // what selectTab, setIndicatorVisible and onTabClicked compare against.
        return LinearLayout(this).apply {
            tag = viewType
            layoutParams = LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT,
                1f
            )
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            val padding = dpToPx(6)
            setPadding(padding, padding, padding, padding)

            // The 32dp frame overlays the icon and the unread dot, which sits in its top end
            // corner.
            addView(
                FrameLayout(this@apply.context).apply {
                    val size = dpToPx(32)
                    layoutParams = LinearLayout.LayoutParams(size, size, 1f)
                    addView(
                        AppCompatImageView(this@apply.context).apply {
                            layoutParams = FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                            )
                            setImageResource(iconRes)
                            // The "icon", "indicator" and "text" tags are how updateTabState and
                            // setIndicatorVisible find these child views later.
                            tag = "icon"
                        }
                    )
                    addView(
                        AppCompatImageView(this@apply.context).apply {
                            val indicatorSize = dpToPx(12)
                            val margin = dpToPx(1)
                            layoutParams = FrameLayout.LayoutParams(
                                indicatorSize,
                                indicatorSize
                            ).apply {
                                gravity = Gravity.END
                                setMargins(margin)
                            }
                            this.tag = "indicator"
                            this.isVisible = false
                            // The outline uses the chat background colour, so the dot stands apart
                            // from the icon beneath it.
                            this.setImageDrawable(createIndicatorDrawable(
                                HcColorDelegate.INDICATOR_COLOR,
                                iconBackgroundColor
                            ))
                        }
                    )
                }
            )

            addView(
                TextView(this@apply.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        setMargins(0, context.dpToPx(2), 0, 0)
                    }
                    this.tag = "text"
                    this.gravity = Gravity.CENTER
                    this.textSize = 10f
                    this.typeface = context.loadFont(R.font.open_sans_semi_bold)
                    this.isAllCaps = false
                    this.setText(textRes)
                }
            )
        }
    }

    private fun updateTabState(view: View, isSelected: Boolean) {
        val chatArea = themeController().theme.chatArea
        val backgroundColor = chatArea.backgroundColor
        val contrastColor = themeController().getContrastColor(backgroundColor)
        // Unselected tabs use the opaque contrast colour with alpha 100 of 255, about 39 percent.
        // The selected tab keeps the contrast colour unchanged.
        val selectedColor = if (isSelected) {
            contrastColor
        } else ColorUtils.setAlphaComponent(contrastColor.toOpaqueColor(), 100)

        val iconView = view.findViewWithTag<AppCompatImageView>("icon")
        val textView = view.findViewWithTag<TextView>("text")

        // SRC_IN keeps the icon's shape from its alpha and replaces its colour with the chosen
        // one.
        val colorFilter = PorterDuffColorFilter(selectedColor, PorterDuff.Mode.SRC_IN)
        iconView.colorFilter = colorFilter
        textView.setTextColor(selectedColor)
    }

    /**
     * Builds an oval filled with the indicator colour and ringed by a 2dp stroke.
     */
    private fun createIndicatorDrawable(colorIndicator: Int, colorOutline: Int): Drawable {
        return DrawableBuilder()
            .oval()
            .strokeWidth(dpToPx(2))
            .strokeColor(colorOutline)
            .solidColor(colorIndicator)
            .build()
    }
}
