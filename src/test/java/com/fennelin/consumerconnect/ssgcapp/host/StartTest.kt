package com.fennelin.consumerconnect.ssgcapp.host

import android.view.View
import android.widget.TextView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_startup.SplashActivity
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.LoginActivity
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.fragments.LoginFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.CustomDialog
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer
import java.io.IOException

/** The start: splash screen, notification permission, token, version check, next screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = AppHost()
    /**
     * The live versions entry, not a copy, so setting min here changes what the server answers;
     * min keeps the original for the reset.
     */
    private val version = AppHost.server.state.versions.getValue("android")
    private val min = version.min
    /**
     * Kept so a test that swaps in a failing token Task can be undone in resetServer.
     */
    private val fcmToken = FirebaseMessaging.getInstance().token

    @After
    fun resetServer() {
        AppHost.server.forcedCodes.clear()
        version.min = min
        FirebaseMessaging.getInstance().token = fcmToken
    }

    /**
     * Grants the permission right after launch and only then settles, so the start runs the
     * allowed path to its end.
     */
    private fun start() {
        host.launch()
        host.answerPermission(true)
        host.settle()
    }

    /**
     * Each assertion carries host.report() as its message, so a failure prints what was on screen.
     */
    private fun assertLoginScreen() {
        assertTrue(host.report(), host.top is LoginActivity)
        assertTrue(host.report(), host.fragment() is LoginFragment)
        assertTrue(host.top.findViewById<View>(R.id.et_email).isShown)
        assertTrue(host.top.findViewById<View>(R.id.et_password).isShown)
    }

    @Test
    fun withoutStoredUserReachesLogin() {
        start()
        assertLoginScreen()
    }

    /** The explanation stays through Back; only its OK goes on. */
    @Test
    fun deniedNotificationsExplainThenReachLogin() {
        host.launch()
        host.answerPermission(false)
        host.settle()
        // Back is pressed while the explanation shows; the next assertion needs the dialog still
        // open on the splash screen.
        host.back()
        host.settle()
        assertTrue(host.report(), host.top is SplashActivity && host.dialog() != null)
        host.click("btnNag")
        host.settle()
        assertLoginScreen()
    }

    @Test
    fun failedPushTokenStillReachesLogin() {
        // The token Task fails at once, as when the push service is unreachable.
        FirebaseMessaging.getInstance().token = Tasks.forException(IOException("SERVICE_NOT_AVAILABLE"))
        start()
        assertLoginScreen()
    }

    @Test
    fun failingTokenRequestIsExplained() {
        // Keys in forcedCodes are request paths; this one makes the token request answer 500.
        AppHost.server.forcedCodes["token"] = 500
        start()
        assertTrue(host.report(), host.top is SplashActivity)
        assertEquals("something went wrong", host.dialog()!!.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun withStoredUserReachesMenu() {
        // The stored user is in the encrypted form the server would send, so the start finds a
        // signed-in customer.
        ConfigurationPref(host.app).user = StubServer.encrypt("""{"status":true,"code":200,"message":"Login successful",
            "data":{"customer_id":7,"customer_number":"1234567890","first_name":"Sara","last_name":"Khan","telco":"Jazz",
            "mobile_number":"03001234567","address":"12 Garden Road","cnic":"4210112345671","email":"sara@example.com",
            "accounts":[{"customer_id":7,"customer_number":"1234567890","customer_name":"Sara Khan","is_primary":1}]}}""")
        start()
        assertTrue(host.report(), host.top is MenuActivity)
    }

    @Test
    fun forcedUpdateStopsOnUpdateDialog() {
        // Raises the minimum version the server reports above what the app gives, so the start
        // stops on the update dialog.
        version.min = 2
        start()
        assertTrue(host.report(), host.top is SplashActivity && host.dialog() is CustomDialog)
        assertEquals(listOf<Any>(), host.leaving)
    }

    @Test
    fun failingVersionCheckStillReachesLogin() {
        // Only the version check fails; login must still follow.
        AppHost.server.forcedCodes["api/checkVersion"] = 500
        start()
        assertLoginScreen()
    }
}
