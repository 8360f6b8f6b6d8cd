/*
 * Holds whether the SDK is initialized; a fresh state starts NOT_INITIALIZED.
 */
package com.synevik.library.core

internal data class HcSdkState(val state: State = State.NOT_INITIALIZED) {
    enum class State {
        NOT_INITIALIZED, INITIALIZED;

        val isInitialized get() = this == INITIALIZED
    }
}
