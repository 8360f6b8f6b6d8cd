/*
 * Wraps each of HcServerApi's six broadcast-metric calls in its own class, which the Koin module
 * registers as a factory and hands to MetricsDelegateImpl. Each execute passes the id through
 * unchanged, suspends until the server call returns and lets any exception propagate to the
 * caller.
 */
package com.synevik.library.repository.use_cases

import com.synevik.library.repository.remote.HcServerApi

// Broadcast metrics: TARGETED broadcasts report through the Auto use cases, MANUAL_CHAT ones
// through the Manual ones.

internal class HcSetAutoMessageClickedUseCase(private val api: HcServerApi) {
    suspend fun execute(id: Int) = api.setAutoMessageClicked(id)
}

internal class HcSetAutoMessageOpenedUseCase(private val api: HcServerApi) {
    suspend fun execute(id: Int) = api.setAutoMessageOpened(id)
}

internal class HcSetAutoMessageRepliedUseCase(private val api: HcServerApi) {
    suspend fun execute(id: Int) = api.setAutoMessageReplied(id)
}

internal class HcSetManualMessageClickedUseCase(private val api: HcServerApi) {
    suspend fun execute(id: Int) = api.setManualMessageClicked(id)
}

internal class HcSetManualMessageOpenedUseCase(private val api: HcServerApi) {
    suspend fun execute(id: Int) = api.setManualMessageOpened(id)
}

internal class HcSetManualMessageRepliedUseCase(private val api: HcServerApi) {
    suspend fun execute(id: Int) = api.setManualMessageReplied(id)
}
