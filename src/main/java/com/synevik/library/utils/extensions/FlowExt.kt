package com.synevik.library.utils.extensions

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.time.Duration

/** Emits after every interval of this length, until the collector is cancelled. */
fun Duration.tickFlow(): Flow<Unit> = flow {
    while (true) {
        delay(this@tickFlow)
        emit(Unit)
    }
}
