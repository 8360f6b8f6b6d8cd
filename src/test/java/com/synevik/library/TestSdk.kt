/*
 * Starts the SDK the way a host app does and opens its main activity under Robolectric. start
 * first clears the Koin context and the current screen, so one test's state does not carry into
 * the next. It then initializes the SDK with a fixed user, lets the caller seed the in-memory
 * server taken from Koin, and opens the chat screen.
 */
package com.synevik.library

import android.os.Looper
import androidx.fragment.app.Fragment
import com.synevik.library.core.options.HcOptions
import com.synevik.library.stubs.InMemoryServer
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the SDK through its entry, as a host app does, and opens the main screen. */
internal object TestSdk {
    val user = HcUserModel(name = "Alex", email = "alex@example.com", phone = "+100200300")

    fun start(options: HcOptions = HcOptions(), configure: (InMemoryServer) -> Unit = {}): ActivityController<SyneVikMainActivity> {
        // Clears what an earlier test may have left, so that SyneVik.initialize starts from
        // scratch.
        stopKoin()
        SyneVik.currentScreen = null
        val app = RuntimeEnvironment.getApplication()
        SyneVik.initialize(app, user, options)
        configure(server())
        return open { SyneVik.showChatScreen(app) }
    }

    /** Runs [show], then builds the activity it started. */
    fun open(show: () -> Unit): ActivityController<SyneVikMainActivity> {
        show()
        // The intent that show started is read back from the shadow application and passed to
        // buildActivity, so show must start an activity.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(SyneVikMainActivity::class.java, intent).setup().also { idle() }
    }

    fun server() = GlobalContext.get().get<InMemoryServer>()

    /** Lets the main looper and the background coroutines settle. */
    fun idle() {
        // Three rounds of draining the main looper, each followed by a 20 ms pause, give work
        // posted from background threads time to arrive and run.
        repeat(3) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    inline fun <reified T : Fragment> SyneVikMainActivity.fragment(): T? =
        supportFragmentManager.fragments.filterIsInstance<T>().lastOrNull()
}
