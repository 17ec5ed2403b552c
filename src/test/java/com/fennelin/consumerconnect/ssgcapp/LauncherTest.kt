/*
 * Checks the app's startup wiring under Robolectric. The Application object must be a FrontEngine,
 * and the package's launch intent must name SplashActivity. Building that activity from the launch
 * intent must show the app_name string somewhere in its window. hasText does the search, walking
 * the decor view tree depth-first.
 */
package com.fennelin.consumerconnect.ssgcapp

import android.widget.TextView
import com.fennelin.consumerconnect.ssgcapp.convex.app_startup.SplashActivity
import com.fennelin.consumerconnect.ssgcapp.convex.helper.FrontEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The manifest's Application and launcher activity start, and the launcher shows the splash layout. */
@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @Test
    fun applicationAndLauncherStartOnTheSplashLayout() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is FrontEngine)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launch.component!!.className)
        // setup() drives the activity through create, start and resume, so the splash layout is
        // inflated before its view tree is searched.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        assertTrue(hasText(splash.window.decorView, app.getString(R.string.app_name)))
    }

    /**
     * A TextView matches only on exact text equality, a ViewGroup matches when any child does, and
     * every other view is false; any() stops at the first hit.
     */
    private fun hasText(view: android.view.View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is android.view.ViewGroup -> (0 until view.childCount).any { hasText(view.getChildAt(it), text) }
        else -> false
    }
}
