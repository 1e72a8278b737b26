/*
 * Runs MainActivity under Robolectric, either launched plain or with a text share, and then edits
 * its fields, clicks its views and recreates it. The checks cover three things: the on-screen log,
 * the saved preferences and the pages the activity starts. The helper openedInTab takes the next
 * started activity from the shadow and requires it to be a Custom Tab. It then decodes the Base64
 * JSON that the activity put in the page's p parameter. The preferences are read through the same
 * PREFS_NAME and KEY_ constants that the activity writes with.
 */
package org.pelbevo.metarecipebinder

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.browser.customtabs.CustomTabsIntent
import java.util.Base64
import java.util.UUID
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * This is a getter, so each use fetches the preferences from the application that is current
     * when the test runs.
     */
    private val prefs get() = RuntimeEnvironment.getApplication()
        .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Builds the same ACTION_SEND text/plain intent that a share from another app delivers, with
     * the shared text as EXTRA_TEXT.
     */
    private fun share(text: String) =
        Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)

    /**
     * setup() drives the activity through create, start and resume, so its views exist and its
     * intent has been handled before the test reads anything.
     */
    private fun launch(intent: Intent? = null) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()

    /**
     * Input fields are TextViews too, so tests set their text directly through this lookup.
     */
    private fun Activity.field(id: Int) = findViewById<TextView>(id)

    private fun Activity.log() = field(R.id.text_log).text.toString()

    /**
     * The next page the activity opened in a Custom Tab: checks its base, reads `p` as a server
     * reads a query (a "+" as a space) and decodes its JSON.
     */
    private fun Activity.openedInTab(base: String): JSONObject {
        // nextStartedActivity removes the entry it returns, so each call yields the next page, and
        // a test that expects no page can assert null.
        val intent = shadowOf(this).nextStartedActivity
        // The session extra is what sets a Custom Tab apart from the plain ACTION_VIEW that
        // titleAndIconOpenTheWebAppInABrowser expects.
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        val url = intent.dataString!!
        assertTrue(url, url.startsWith("$base?p="))
        // If the activity left a "+" unencoded, it would come back here as a space, and the Base64
        // decoder would throw.
        return JSONObject(String(Base64.getDecoder().decode(Uri.parse(url).getQueryParameter("p"))))
    }

    @Test
    fun launchShowsVersionKeepsDeviceIdAndOpensNothing() {
        val activity = launch().get()
        assertTrue(activity.log(), activity.log().startsWith("Version - 1.2.001 2025-03-30\n"))
        assertNull(shadowOf(activity).nextStartedActivity)
        val id = prefs.getString(KEY_DEVICE_UNIQUE_ID, "")
        // fromString throws unless the stored id parses as a UUID, which makes this line the
        // assertion.
        UUID.fromString(id)
        // A second launch must reuse the stored id rather than generate a new one.
        launch()
        assertEquals(id, prefs.getString(KEY_DEVICE_UNIQUE_ID, ""))
    }

    @Test
    fun typedFieldsAreSavedAndShownAtNextStart() {
        val first = launch().get()
        first.field(R.id.text_device_name).text = "Kitchen tablet"
        first.field(R.id.text_user).text = "ann"
        first.field(R.id.text_collection).text = "Soups"
        // The values reach the preferences as soon as the text is assigned, with no button or
        // lifecycle step in between.
        assertEquals("Kitchen tablet", prefs.getString(KEY_DEVICE_NAME, null))
        assertEquals("ann", prefs.getString(KEY_USER, null))
        assertEquals("Soups", prefs.getString(KEY_COLLECTION, null))
        val next = launch().get()
        assertEquals("Kitchen tablet", next.field(R.id.text_device_name).text.toString())
        assertEquals("ann", next.field(R.id.text_user).text.toString())
        assertEquals("Soups", next.field(R.id.text_collection).text.toString())
    }

    @Test
    fun sharedLinkOpensAddRecipeAtStartAndWhenRunning() {
        // commit() writes synchronously, so the activity sees these values when it builds the JSON
        // at launch.
        prefs.edit().putString(KEY_USER, "ann").putString(KEY_COLLECTION, "Soups").commit()
        val controller = launch(share("https://recipes.example/soup"))
        val activity = controller.get()
        val base = "https://webapp.example/addrecipemobile"
        val json = activity.openedInTab(base)
        assertEquals("ann", json.getString("user"))
        assertEquals(prefs.getString(KEY_DEVICE_UNIQUE_ID, ""), json.getString("device_unique_id"))
        assertEquals("https://recipes.example/soup", json.getString("url"))
        assertEquals("Soups", json.getString("collection_name"))
        // In the log, the shared text is followed on the next line by the opened URL.
        assertTrue(activity.log().contains("https://recipes.example/soup\naUrl     - $base?p="))

        // A recreated activity, after a rotation say, does not add the same link again.
        controller.recreate()
        assertNull(shadowOf(controller.get()).nextStartedActivity)

        // This link gives a "+" in the Base64 of its JSON.
        val link = "https://www.recipes.example/~ann/soup"
        // newIntent delivers the share to the running activity instead of starting a new one.
        controller.newIntent(share(link))
        assertEquals(link, controller.get().openedInTab(base).getString("url"))
    }

    @Test
    fun registerDeviceSendsPasswordButNeverSavesOrLogsIt() {
        val activity = launch().get()
        activity.field(R.id.text_user).text = "ann"
        activity.field(R.id.text_device_name).text = "Kitchen tablet"
        activity.field(R.id.text_password).text = "s3cret~"
        activity.findViewById<View>(R.id.button_register_device).performClick()
        val base = "https://webapp.example/addmobiledevice"
        val json = activity.openedInTab(base)
        assertEquals("ann", json.getString("user"))
        assertEquals("s3cret~", json.getString("password"))
        assertEquals(prefs.getString(KEY_DEVICE_UNIQUE_ID, ""), json.getString("device_unique_id"))
        assertEquals("Kitchen tablet", json.getString("device_name"))
        // The log shows the register URL with "..." where the parameter would be.
        assertTrue(activity.log().contains("register aUrl     - $base?p=... \n"))
        // Base64 of any JSON object starts with "e", so this fails if the encoded payload, and
        // with it the password, reaches the log.
        assertFalse(activity.log().contains("?p=e"))
        // The password must appear in no saved preference value.
        assertFalse(prefs.all.values.contains("s3cret~"))
    }

    @Test
    fun searchSendsItsTextEscapedAndEmptyAsEmpty() {
        val activity = launch().get()
        val search = activity.findViewById<View>(R.id.btn_search)
        val base = "https://webapp.example/searchmobile"
        search.performClick()
        val json = activity.openedInTab(base)
        // An empty search box is still sent, as an empty string rather than a missing key.
        assertEquals("", json.getString("search_text"))
        assertEquals(prefs.getString(KEY_DEVICE_UNIQUE_ID, ""), json.getString("device_unique_id"))

        // Quotes, a backslash, a tilde and a newline must survive the JSON escaping, the Base64
        // encoding and the query parameter unchanged.
        val tricky = "say \"hi\" ~ \\ then\nstir"
        activity.field(R.id.text_user).text = tricky
        activity.field(R.id.edit_search).text = tricky
        search.performClick()
        val escaped = activity.openedInTab(base)
        assertEquals(tricky, escaped.getString("user"))
        assertEquals(tricky, escaped.getString("search_text"))
    }

    @Test
    fun titleAndIconOpenTheWebAppInABrowser() {
        val activity = launch().get()
        // Both views must open the web app root as a plain VIEW intent with no Custom Tab session.
        for (id in listOf(R.id.title, R.id.btn)) {
            activity.findViewById<View>(id).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals("https://webapp.example", intent.dataString)
            assertFalse(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION))
        }
    }
}
