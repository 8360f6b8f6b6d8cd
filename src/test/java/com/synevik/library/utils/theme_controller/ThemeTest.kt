/*
 * Checks that LegacyThemeMapper turns a design HCTheme into the legacy theme, and that
 * ThemeController derives contrast and bubble colours from whatever theme it holds. The mapped
 * dark theme is built once from design and fed to the controller with updateTheme, so the second
 * test compares the controller's colours before and after that switch.
 */
package com.synevik.library.utils.theme_controller

import android.graphics.Color
import androidx.core.content.ContextCompat
import com.synevik.library.core.options.design.HCChatAreaTheme
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.core.options.theme.LegacyThemeMapper
import com.synevik.library.utils.extensions.isDark
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.synevik.library.core.options.theme.HCChatAreaTheme as LegacyChatAreaTheme

@RunWith(RobolectricTestRunner::class)
class ThemeTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * The design below gives the incoming bubble as a colour resource id; the mapper must resolve
     * it to this colour int, not copy the id.
     */
    private val orange = ContextCompat.getColor(context, android.R.color.holo_orange_light)
    private val design = HCTheme(
        theme = HCTheme.Type.DARK,
        chatArea = HCChatAreaTheme.DARK.copy(
            incomingBubbleColor = android.R.color.holo_orange_light,
            branding = HCChatAreaTheme.Branding.LIGHT
        )
    )

    /**
     * map is a suspend function, so each call blocks the test thread until it returns.
     */
    private fun mapped() = runBlocking { LegacyThemeMapper(context).map(design) }

    @Test
    fun designThemeMapsIntoTheLegacyTheme() {
        val theme = mapped()
        assertTrue(theme.chatArea.backgroundColor.isDark())
        assertEquals(orange, theme.chatArea.incomingBubbleColor)
        assertEquals(LegacyChatAreaTheme.Branding.LIGHT, theme.chatArea.brandingType)
        assertNull("an unset navigation bar colour stays unset", theme.messageArea.navigationBarColor)
        assertFalse(theme.usesCustomMainColor())
    }

    @Test
    fun themeControllerDerivesItsColoursFromTheTheme() {
        // An empty provider object keeps every default method of DefaultThemeProvider, so the
        // controller starts on its default theme.
        val controller = ThemeController(context, object : ThemeController.DefaultThemeProvider {})
        // The default theme uses its main colour wherever that contrasts with the background
        assertEquals(controller.mainColor, controller.getContrastColor(Color.WHITE))
        assertEquals(Color.WHITE, controller.getContrastColor(controller.mainColor))
        assertEquals(HcColorDelegate.PRIVATE_CODE_TEXT_COLOR, controller.getBubbleTheme(isAuthor = true, isPrivate = true).codeColor)
        val incoming = controller.getBubbleTheme(isAuthor = false)
        // The same instance is returned for the same arguments, so bubble themes are cached until
        // the theme changes.
        assertSame(incoming, controller.getBubbleTheme(isAuthor = false))

        controller.updateTheme(mapped())
        val dark = controller.getBubbleTheme(isAuthor = false)
        assertNotEquals(incoming.textColor, dark.textColor)
        // After updateTheme the cached incoming bubble is rebuilt, and its text colour matches the
        // value getColor finds under the dotted path "chatArea.incomingBubbleTextColor".
        assertEquals(controller.getColor("chatArea.incomingBubbleTextColor"), dark.textColor)
        assertEquals(Color.WHITE, controller.getContrastColor(controller.theme.chatArea.backgroundColor))
    }
}
