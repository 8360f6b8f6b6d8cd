package com.synevik.library

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.synevik.library.core.HcSdkState
import com.synevik.library.core.options.HcOptions
import com.synevik.library.core.options.theme.LegacyThemeMapper
import com.synevik.library.di.syneVikModule
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import com.synevik.library.utils.theme_controller.ThemeController
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin

/** The SDK's entry: a host app initializes it once, then shows the chat screen. */
object SyneVik {
    internal val sdkState = MutableStateFlow(HcSdkState())
    internal var user: HcUserModel? = null
    internal var options = HcOptions()

    /** The screen the user left the SDK on, stored by the main screen. */
    internal var currentScreen: String? = null

    fun initialize(context: Context, user: HcUserModel, options: HcOptions = HcOptions()) {
        val appContext = context.applicationContext
        this.user = user
        this.options = options
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                androidContext(appContext)
                modules(syneVikModule)
            }
        }
        val theme = runBlocking { LegacyThemeMapper(appContext).map(options.theme) }
        GlobalContext.get().get<ThemeController>().updateTheme(theme)
        sdkState.value = HcSdkState(HcSdkState.State.INITIALIZED)
    }

    /** Opens the chat screen; a chat id opens that chat, an article url that article. */
    fun showChatScreen(context: Context, chatId: Int? = null, isBroadcast: Boolean? = null, articleUrl: String? = null) {
        val intent = SyneVikMainActivity.createIntent(context).apply {
            chatId?.let { putExtra("id", it) }
            isBroadcast?.let { putExtra("isBroadcast", it) }
            articleUrl?.let { putExtra("kb_article_url", it) }
            if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
