/*
 * Base for the SDK's activities: injects the shared ThemeController lazily from Koin and calls
 * bindLiveData right after AppCompat's onCreate, so it runs before any code a subclass places
 * after super.onCreate.
 */
package com.synevik.library.ui.screens.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.synevik.library.utils.theme_controller.ThemeController
import org.koin.android.ext.android.inject

internal abstract class HCBaseActivity : AppCompatActivity() {
    private val themeController: ThemeController by inject()

    fun themeController() = themeController

    /** Called once the activity is created, to observe its view model. */
    abstract fun bindLiveData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindLiveData()
    }
}
