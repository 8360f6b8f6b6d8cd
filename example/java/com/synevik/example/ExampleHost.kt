package com.synevik.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import com.synevik.library.SyneVik
import com.synevik.library.core.options.HcOptions
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.stubs.InMemoryServer
import com.synevik.library.ui.models.chat.HcUserModel
import com.synevik.library.ui.models.messages.MessageModel
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

/**
 * The example host app: it starts the SDK with a user and options and opens the chat screen, as an
 * app would; the screen shows the user's open chat. Robolectric plays the device; an agent answers
 * through the server stand-in. It prints the texts on screen and saves a screenshot to
 * target/example-main-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ExampleHost {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        SyneVik.initialize(
            app,
            HcUserModel(name = "Alex", email = "alex@example.com", phone = "+100200300"),
            HcOptions(theme = HCTheme(theme = HCTheme.Type.DARK))
        )
        // The agent side: a message into a chat of the user's, which the chat screen opens on top
        // of the chats list (a user with no chats would get a new chat with the pre-chat form)
        GlobalContext.get().get<InMemoryServer>()
            .postMessage(MessageModel(text = "Hello Alex, how can we help?", from = MessageModel.From.AGENT))
        SyneVik.showChatScreen(app)

        val intent = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        ShadowLooper.idleMainLooper()

        val root = activity.window.decorView
        root.measure(
            View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        )
        root.layout(0, 0, 1080, 1920)
        texts(root).forEach(::println)
        val bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/example-main-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: target/example-main-screen.png")
    }

    private fun texts(view: View): List<String> = when {
        !view.isVisible -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
