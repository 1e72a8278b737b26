package org.pelbevo.metarecipebinder

import android.content.Intent
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app under Robolectric, which stands in for the phone: launched as from the home
 * screen, or with -Dshare=TEXT as a share of that text. Prints the on-screen log and the URL of
 * each page that the app opened, since no browser opens here. Run it with the README's command;
 * the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val share = System.getProperty("share")
        val intent =
            if (share.isNullOrEmpty()) Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            else Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, share)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        println("== On-screen log ==")
        println(activity.findViewById<TextView>(R.id.text_log).text)
        println("== Pages opened ==")
        generateSequence { shadowOf(activity).nextStartedActivity }.forEach { println(it.dataString) }
    }
}
