package org.pelbevo.metarecipebinder

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.net.toUri
import java.util.UUID
import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi

// Constants for persistent storage
const val PREFS_NAME = "org.pelbevo.metarecipebinder"
/**
 * These key names identify stored values. Renaming one loses its saved value, and a new device id
 * would then be generated.
 */
const val KEY_DEVICE_UNIQUE_ID = "Device_Unique_Id"

const val KEY_DEVICE_NAME = "Device_Name"
const val KEY_USER    = "User"
const val KEY_COLLECTION = "Collection"

const val TAG = "org.pelbevo.metarecipebinder"

/**
 * Shown as the first line of the on-screen log.
 */
const val VERSION = "1.2.001 2025-03-30"

/**
 * This is the main Android activity for MetaRecipeBinder's mobile app.
 *
 * It handles receiving a URL shared from another app (as EXTRA_TEXT),
 * builds an add-recipe URL together with the user's identity,
 * and opens it in a Custom Tab (in-app browser).
 */
@OptIn(ExperimentalEncodingApi::class)
class MainActivity : ComponentActivity()
{
    // -------------------------------------------------------------------------
    // Main program logic
    // -------------------------------------------------------------------------

    /** Called when the activity is starting.
    *
    * - Initializes the UI.
    * - Logs the activity's version.
    * - Checks the incoming intent for a shared text (EXTRA_TEXT).
    * - If found, builds and opens the recipe URL in a Custom Tab.
    */
    override fun onCreate(savedInstanceState: Bundle?)
    {
        // setContentView must run before any findViewById below; without a layout those lookups
        // return null and the non-null TextView and Button calls throw.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_activity)

        // Lets the content draw behind the status and navigation bars.
        enableEdgeToEdge()

        // Logging and displaying version
        //
        Log.i(TAG, "Meta Recipe Binder Start - " + VERSION)
        // Prefix for every log line of this method, built from the class name.
        val aFunctionName = this::class.simpleName + ".onCreate() - "
        Log.i(TAG, aFunctionName + "START")
        // The on-screen log starts with the version, so it can be read without logcat.
        addToLog("Version - " + VERSION)

        // Title to more info on web
        findViewById<TextView>(R.id.title).setOnClickListener {
            // ACTION_VIEW hands the page to an outside browser, unlike the Custom Tabs used for
            // the requests below.
            val url = "https://webapp.example"
            val intent = Intent(Intent.ACTION_VIEW, url.toUri())
            startActivity(intent)
        }

        // MetaRecipeBinder icon to more info on web
        findViewById<ImageButton>(R.id.btn).setOnClickListener {
            val url = "https://webapp.example"
            val intent = Intent(Intent.ACTION_VIEW, url.toUri())
            startActivity(intent)
        }

        findViewById<Button>(R.id.btn_search).setOnClickListener {
            search()
        }

        // Prepare persistent SharedPreferences
        //
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // Generate and store a persistent UUID for instance if not already present
        if (prefs.getString(KEY_DEVICE_UNIQUE_ID, "") == "")
        {
            // Runs on first start, or after the stored id is cleared, because a missing key and an
            // empty value both read as "". The id is never overwritten afterwards, so every
            // request from this install sends the same value.
            val uniqueID = UUID.randomUUID().toString()
            val anEdit = prefs.edit()
            anEdit.putString(KEY_DEVICE_UNIQUE_ID, uniqueID)
            anEdit.apply()
        }

        // Load and display the saved device name
        val device_name = prefs.getString(KEY_DEVICE_NAME, "")
        val aEditTextDeviceName = findViewById<TextView>(R.id.text_device_name)
        // The watcher is added before setText below, so loading the saved value also fires
        // afterTextChanged and writes the same value back.
        aEditTextDeviceName.addTextChangedListener(
            object : android.text.TextWatcher {

                override fun onTextChanged(
                    s: CharSequence, start: Int, before: Int, count: Int
                ) {}

                override fun beforeTextChanged( s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // Save new version to shared preferences
                    val prefs = getSharedPreferences( PREFS_NAME, MODE_PRIVATE )
                    val prefsEdit = prefs.edit()
                    // Saves on every keystroke. apply() updates the in-memory preferences at once
                    // and writes to disk in the background, so later reads in onUrlReceived see
                    // the latest text.
                    prefsEdit.putString( KEY_DEVICE_NAME, aEditTextDeviceName.text.toString())
                    prefsEdit.apply()
                }
            }
        )
        // Triggers the watcher above. A stored null would show an empty field.
        aEditTextDeviceName.setText(device_name)

        // Load and display the saved user name
        val user = prefs.getString(KEY_USER, "")
        // Same pattern as the device name: the saved value is shown and every change is saved.
        val aEditTextUser = findViewById<TextView>(R.id.text_user)
        aEditTextUser.addTextChangedListener(
            object : android.text.TextWatcher {

                override fun onTextChanged(
                    s: CharSequence, start: Int, before: Int, count: Int
                ) {}

                override fun beforeTextChanged( s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // Save new version to shared preferences
                    val prefs = getSharedPreferences( PREFS_NAME, MODE_PRIVATE )
                    val prefsEdit = prefs.edit()
                    prefsEdit.putString( KEY_USER, aEditTextUser.text.toString())
                    prefsEdit.apply()
                }
            }
        )
        aEditTextUser.setText(user)

        // Load and display the saved collection name
        val collection = prefs.getString(KEY_COLLECTION, "")
        val anEditTextCollection = findViewById<TextView>(R.id.text_collection)
        anEditTextCollection.addTextChangedListener(
            object : android.text.TextWatcher {

                override fun onTextChanged(
                    s: CharSequence, start: Int, before: Int, count: Int
                ) {}

                override fun beforeTextChanged( s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun afterTextChanged(s: Editable) {
                    // Save new version to shared preferences
                    val prefs = getSharedPreferences( PREFS_NAME, MODE_PRIVATE )
                    val prefsEdit = prefs.edit()
                    prefsEdit.putString( KEY_COLLECTION, anEditTextCollection.text.toString())
                    prefsEdit.apply()
                }
            }
        )
        anEditTextCollection.setText(collection)

        // Register button
        findViewById<Button>(R.id.button_register_device).setOnClickListener {
            registerDevice()
        }

        // =============================================================
        // Intent check
        //
        // If the intent carries a shared text, treat it as the URL.
        // -------------------------------------------------------------
        val aIntent = getIntent()
        Log.i(TAG, aFunctionName + "aIntent = " + aIntent)
        // This is null when the intent has no shared text, for example on a launch from the home
        // screen; then nothing is opened.
        val aUrl = aIntent.getStringExtra(Intent.EXTRA_TEXT)
        Log.i(TAG, aFunctionName + "aUrl = " + aUrl)

        // A shared link reaches onUrlReceived in both cases: when it starts the activity here, or
        // later through onNewIntent. A recreated activity (after a rotation, say) gets the same
        // intent again with a saved state, and does not add the link a second time.
        if (aUrl != null && savedInstanceState == null)
        {
            // A URL was passed in: process it (add to user’s collection, open in Custom Tab)
            onUrlReceived(aUrl)
        }

        Log.i(TAG, aFunctionName + "END")
    }

    /**
     * Receives a share while this instance is already running. getIntent() still returns the first
     * intent, so only the parameter is read here.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        val aFunctionName = this::class.simpleName + ".onNewIntent() - "
        Log.i(TAG, aFunctionName + "START")
        Log.i(TAG, aFunctionName + "intent? = " + intent)

        // -------------------------------------------------------------
        // Intent check
        //
        // If the intent carries a shared text, treat it as the URL.
        // -------------------------------------------------------------
        val aUrl = intent.getStringExtra(Intent.EXTRA_TEXT)
        Log.i(TAG, aFunctionName + "aUrl - " + aUrl)

        if (aUrl != null)
        {
            // A URL was passed in: process it (add to user’s collection, open in Custom Tab)
            onUrlReceived(aUrl)
        }

        Log.i(TAG, aFunctionName + "END")
    }

    /** Called when a URL is received from another app.
     *
     * Steps:
     * 1. Load persisted user, device id and collection from SharedPreferences.
     * 2. Build a JSON with them and the shared link.
     * 3. Append the Base64 encoded JSON to the add-recipe URL.
     * 4. Log the final URL.
     * 5. Open in Custom Tab (in-app browser).
     */
    fun onUrlReceived(theUrl : String?)
    {
        val aFunctionName = this::class.simpleName + ".onUrlReceived() - "
        Log.i(TAG, aFunctionName + "START")
        Log.i(TAG, aFunctionName + "theUrl - " + theUrl)
        // A null argument appears in the log as "null".
        addToLog(theUrl.toString())

        // =============================================================
        // Build addrecipemobile request URL
        //
        // All values go into one JSON, which is passed Base64 encoded.
        // -------------------------------------------------------------
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // Each value is escaped, so a quote or backslash in a name or link cannot end its JSON
        // string early. A missing preference gives "" here, not null.
        val json =
            "{" +
            "\"user\":\""             + toJsonText(prefs.getString(KEY_USER, "")) + "\"," +
            "\"device_unique_id\":\"" + toJsonText(prefs.getString(KEY_DEVICE_UNIQUE_ID, "")) + "\"," +
            "\"url\":\""              + toJsonText(theUrl) + "\"," +
            "\"collection_name\":\""  + toJsonText(prefs.getString(KEY_COLLECTION, "")) + "\"" +
            "}"

        // Standard Base64 with "=" padding turns every 3 bytes into 4 characters. For example,
        // "{}" (2 bytes) becomes "e30=".
        val encoded = Base64.encode(json.encodeToByteArray())

        // Uri.encode escapes "+", "/" and "=", so the server reads the parameter back unchanged.
        val aUrl = "https://webapp.example/addrecipemobile?p=" + Uri.encode(encoded)

        Log.i(TAG, aFunctionName + " aUrl     - " + aUrl)

        addToLog( "aUrl     - " + aUrl + " \n")

        // =============================================================
        // Open the URL in a Custom Tab
        //
        // - Provides an in-app browser experience.
        // -------------------------------------------------------------
        val tabsIntent = CustomTabsIntent.Builder().build()
        // Opens the page in a Custom Tab of the default browser, and this activity stays
        // underneath it.
        tabsIntent.launchUrl(this, aUrl.toUri())

        Log.i(TAG, aFunctionName + "END")
    }

    ///-----------------------------------------------------------------------------
    /**...
    * Go to WebApp to register device.
    *************************************************************/
    fun registerDevice()
    {
        val aFunctionName = this::class.simpleName + ".registerDevice() - "
        Log.i(TAG, aFunctionName + "START")

        // =============================================================
        // Build addmobiledevice URL
        //
        // Go to WebApp to register device
        //
        // -------------------------------------------------------------
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        val user = prefs.getString(KEY_USER, "")
        // The password is read from the field at click time. It is never written to preferences.
        val pw = findViewById<TextView>(R.id.text_password).text.toString()
        val device_unique_id = prefs.getString(KEY_DEVICE_UNIQUE_ID, "")
        val device_name = prefs.getString(KEY_DEVICE_NAME, "")

        val json =
            "{" +
                "\"user\":\"" + toJsonText(user) + "\"," +
                "\"password\":\"" + toJsonText(pw) + "\"," +
                "\"device_unique_id\":\"" + toJsonText(device_unique_id) + "\"," +
                "\"device_name\":\"" + toJsonText(device_name) + "\"" +
                "}"

        val encoded = Base64.encode(json.encodeToByteArray())

        // The base is kept apart so it can be logged without the parameter.
        val aBaseUrl = "https://webapp.example/addmobiledevice?p="
        val aUrl = aBaseUrl + Uri.encode(encoded)

        // The parameter holds the password, so only the base of the URL is logged
        Log.i(TAG, aFunctionName + " register aUrl     - " + aBaseUrl + "...")

        addToLog( "register aUrl     - " + aBaseUrl + "... \n")

        // =============================================================
        // Open the URL in a Custom Tab
        //
        // - Provides an in-app browser experience.
        // -------------------------------------------------------------
        val tabsIntent = CustomTabsIntent.Builder().build()
        tabsIntent.launchUrl(this, aUrl.toUri())

        Log.i(TAG, aFunctionName + "END")
    }
    ///-----------------------------------------------------------------------------
    /**...
    * Search users collection for a recipe name like provided search text
    * Results are shown in browser page
    *************************************************************/
    fun search()
    {
        val aFunctionName = this::class.simpleName + ".search() - "
        Log.i(TAG, aFunctionName + "START")

        // =============================================================
        // Build search URL
        //
        // -------------------------------------------------------------
        val prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        val user = prefs.getString(KEY_USER, "")
        // An empty field still sends a request, with search_text "".
        val search_text = findViewById<EditText>(R.id.edit_search).text.toString()
        val device_unique_id = prefs.getString(KEY_DEVICE_UNIQUE_ID, "")

        val json =
            "{" +
                "\"user\":\"" + toJsonText(user) + "\"," +
                "\"device_unique_id\":\"" + toJsonText(device_unique_id) + "\"," +
                "\"search_text\":\"" + toJsonText(search_text) + "\"" +
                "}"

        val encoded = Base64.encode(json.encodeToByteArray())

        val aUrl = "https://webapp.example/searchmobile?p=" + Uri.encode(encoded)

        Log.i(TAG, aFunctionName + " search aUrl     - " + aUrl)

        addToLog( "search aUrl     - " + aUrl + " \n")

        // =============================================================
        // Open the URL in a Custom Tab
        //
        // - Provides an in-app browser experience.
        // -------------------------------------------------------------
        val tabsIntent = CustomTabsIntent.Builder().build()
        tabsIntent.launchUrl(this, aUrl.toUri())

        Log.i(TAG, aFunctionName + "END")
    }
    /*** ---------------------------------------------------------------------------
     * Escape a value for use inside a JSON string; null gives "null"
     * ---------------------------------------------------------------------------*/
    private fun toJsonText(theText: String?): String =
        theText.toString()
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")

    /*** ---------------------------------------------------------------------------
     * Append a line to the log shown on screen
     * ---------------------------------------------------------------------------*/
    private fun addToLog(theLog: String) {

        // Each call keeps the existing text and appends one line ending with "\n".
        val aLogView = findViewById<TextView>(R.id.text_log)
        val aLogText = aLogView.text
        aLogView.text = "$aLogText$theLog\n"
    }
}
