/*
 * Declares the SDK's Koin graph: singletons for the server and the ThemeController, a fresh
 * broadcast-metric use case and MetricDelegate on each request, and the two view models. The
 * ThemeController gets the application context and a provider object that overrides nothing, so it
 * relies on the DefaultThemeProvider interface's own members.
 */
package com.synevik.library.di

import com.synevik.library.repository.remote.HcServerApi
import com.synevik.library.repository.use_cases.HcSetAutoMessageClickedUseCase
import com.synevik.library.repository.use_cases.HcSetAutoMessageOpenedUseCase
import com.synevik.library.repository.use_cases.HcSetAutoMessageRepliedUseCase
import com.synevik.library.repository.use_cases.HcSetManualMessageClickedUseCase
import com.synevik.library.repository.use_cases.HcSetManualMessageOpenedUseCase
import com.synevik.library.repository.use_cases.HcSetManualMessageRepliedUseCase
import com.synevik.library.stubs.InMemoryServer
import com.synevik.library.ui.screens.chat.HcChatViewModel
import com.synevik.library.ui.screens.chat.delegates.MetricDelegate
import com.synevik.library.ui.screens.chat.delegates.MetricsDelegateImpl
import com.synevik.library.ui.screens.main.SyneVikMainViewModel
import com.synevik.library.utils.theme_controller.ThemeController
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.bind
import org.koin.dsl.module

internal val syneVikModule = module {
    // Also bound to HcServerApi, so every use case's get() receives this one InMemoryServer.
    single { InMemoryServer() } bind HcServerApi::class
    single { ThemeController(androidContext(), object : ThemeController.DefaultThemeProvider {}) }
    factory { HcSetAutoMessageClickedUseCase(get()) }
    factory { HcSetAutoMessageOpenedUseCase(get()) }
    factory { HcSetAutoMessageRepliedUseCase(get()) }
    factory { HcSetManualMessageClickedUseCase(get()) }
    factory { HcSetManualMessageOpenedUseCase(get()) }
    factory { HcSetManualMessageRepliedUseCase(get()) }
    factory<MetricDelegate> { MetricsDelegateImpl(get(), get(), get(), get(), get(), get()) }
    viewModel { SyneVikMainViewModel(get()) }
    // The first two values come from the caller's parametersOf, in order: HcChatFragment passes
    // the chat id, then the broadcast flag.
    viewModel { params -> HcChatViewModel(params.get(), params.get(), get(), get()) }
}
