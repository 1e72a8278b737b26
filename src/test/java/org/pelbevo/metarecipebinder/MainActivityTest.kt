package org.pelbevo.metarecipebinder

import android.content.Context
import android.widget.TextView
import java.util.UUID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val prefs get() = RuntimeEnvironment.getApplication()
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    @Test
    fun launchShowsVersionAndKeepsDeviceId() {
        val log = launch().findViewById<TextView>(R.id.text_log).text.toString()
        assertTrue(log, log.startsWith("Version - 1.2.001 2025-03-30\n"))
        val id = prefs.getString(KEY_DEVICE_UNIQUE_ID, "")
        UUID.fromString(id)
        launch()
        assertEquals(id, prefs.getString(KEY_DEVICE_UNIQUE_ID, ""))
    }
}
