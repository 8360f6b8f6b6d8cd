/*
 * Covers the pre-chat form that a new chat shows in place of the input, a RecyclerView whose rows
 * are reached by adapter position. start opens the SDK, optionally seeding departments, and checks
 * that the form is shown and the input hidden before each test acts.
 */
package com.synevik.library.ui.screens.chat

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.R
import com.synevik.library.TestSdk
import com.synevik.library.TestSdk.fragment
import com.synevik.library.repository.remote.HcDepartment
import com.synevik.library.stubs.InMemoryServer
import com.synevik.library.utils.views.input.HcInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PreChatFormTest {
    private lateinit var screen: View
    private val form get() = screen.findViewById<RecyclerView>(R.id.pre_chat_form)
    private val input get() = screen.findViewById<HcInputView>(R.id.input_view)

    private fun start(configure: (InMemoryServer) -> Unit = {}) {
        screen = TestSdk.start(configure = configure).get().fragment<HcChatFragment>()!!.requireView()
        assertTrue(form.isShown)
        assertFalse(input.isShown)
    }

    /**
     * Only rows that are currently bound have a holder, so a row outside the laid-out area fails
     * the non-null assertion.
     */
    private fun row(position: Int) = form.findViewHolderForAdapterPosition(position)!!.itemView

    private fun tap(view: View) {
        view.performClick()
        TestSdk.idle()
    }

    @Test
    fun firstMessageStartsTheChatInThePickedDepartment() {
        start { it.addDepartment(HcDepartment("1", "Billing")); it.addDepartment(HcDepartment("2", "Sales")) }
        // Row 1 is the department picker. Choosing list item 1 in its dialog selects Sales, the
        // second department added.
        val picker = row(1).findViewById<TextView>(R.id.picker)
        tap(picker)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 1, 1)
        TestSdk.idle()
        assertEquals("Sales", picker.text.toString())

        // Row 2's image gives consent and row 3 continues. With consent given, the form gives way
        // to the input.
        tap(row(2).findViewById(R.id.image))
        tap(row(3))
        assertFalse(form.isShown)
        assertTrue(input.isShown)
        input.editText.setText("Hello")
        tap(input.sendButton)
        // The first message creates chat 1 in department 2, the id of Sales, and is its only
        // message.
        assertEquals(2, TestSdk.server().chat(1)!!.departmentId)
        assertEquals("Hello", TestSdk.server().messages(1).single().text)
    }

    @Test
    fun continueWithoutConsentHighlightsTheCheckbox() {
        start()
        // Continuing without consent keeps the form and colours row 2's text in hc_error.
        tap(row(3))
        val error = ContextCompat.getColor(screen.context, R.color.hc_error)
        assertEquals(error, row(2).findViewById<TextView>(R.id.text).currentTextColor)
        assertTrue(form.isShown)
    }
}
