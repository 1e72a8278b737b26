/*
 * Hosts MetaRecipeBinderTheme in a bare ComponentActivity and captures the primary colour and body
 * text size that content inside the theme sees. The tests compare the fixed palettes with the
 * wallpaper-based ones and light mode with night mode.
 */
package org.pelbevo.metarecipebinder.ui.theme

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ThemeTest {
    private fun newActivity() = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()

    /** The primary colour that content composed inside the theme sees, dark mode left to the system. */
    private fun primaryIn(activity: ComponentActivity, dynamicColor: Boolean): Color {
        // Unspecified stays as the result if the composition never ran, so the assertions then
        // fail.
        var primary = Color.Unspecified
        activity.setContent {
            MetaRecipeBinderTheme(dynamicColor = dynamicColor) {
                primary = MaterialTheme.colorScheme.primary
                assertEquals(16.sp, MaterialTheme.typography.bodyLarge.fontSize)
            }
        }
        // Composition runs on the main looper, so it must be idled before primary holds a value.
        shadowOf(Looper.getMainLooper()).idle()
        return primary
    }

    @Test
    fun themeFollowsDarkModeAndPrefersDynamicColours() {
        val light = newActivity()
        assertEquals(Purple40, primaryIn(light, dynamicColor = false))
        // Calling setContent again on the same activity replaces the earlier content. The theme
        // falls back to Purple40 below Android 12, so these checks pass only on a newer test SDK.
        val dynamic = primaryIn(light, dynamicColor = true)
        assertNotEquals(Purple40, dynamic)
        assertEquals(dynamicLightColorScheme(light).primary, dynamic)
        // Night mode enters through the configuration, so a fresh activity is needed for
        // isSystemInDarkTheme to report it.
        RuntimeEnvironment.setQualifiers("+night")
        assertEquals(Purple80, primaryIn(newActivity(), dynamicColor = false))
    }
}
