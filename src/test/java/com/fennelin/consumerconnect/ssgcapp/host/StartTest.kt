package com.fennelin.consumerconnect.ssgcapp.host

import android.view.View
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.app_startup.SplashActivity
import com.fennelin.consumerconnect.ssgcapp.convex.app_storage.ConfigurationPref
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.LoginActivity
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.fragments.LoginFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.CustomDialog
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

/** The start: splash screen, notification permission, token, version check, next screen. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = AppHost()
    private val version = AppHost.server.state.versions.getValue("android")
    private val min = version.min

    @After
    fun resetServer() {
        AppHost.server.forcedCodes.clear()
        version.min = min
    }

    private fun start() {
        host.launch()
        host.answerPermission(true)
        host.settle()
    }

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

    @Test
    fun deniedNotificationsExplainThenReachLogin() {
        host.launch()
        host.answerPermission(false)
        host.settle()
        assertTrue(host.report(), host.top is SplashActivity && host.dialog() != null)
        host.click("btnNag")
        host.settle()
        assertLoginScreen()
    }

    @Test
    fun withStoredUserReachesMenu() {
        ConfigurationPref(host.app).user = StubServer.encrypt("""{"status":true,"code":200,"message":"Login successful",
            "data":{"customer_id":7,"customer_number":"1234567890","first_name":"Sara","last_name":"Khan","telco":"Jazz",
            "mobile_number":"03001234567","address":"12 Garden Road","cnic":"4210112345671","email":"sara@example.com",
            "accounts":[{"customer_id":7,"customer_number":"1234567890","customer_name":"Sara Khan","is_primary":1}]}}""")
        start()
        assertTrue(host.report(), host.top is MenuActivity)
    }

    @Test
    fun forcedUpdateStopsOnUpdateDialog() {
        version.min = 2
        start()
        assertTrue(host.report(), host.top is SplashActivity && host.dialog() is CustomDialog)
        assertEquals(listOf<Any>(), host.leaving)
    }

    @Test
    fun failingVersionCheckStillReachesLogin() {
        AppHost.server.forcedCodes["api/checkVersion"] = 500
        start()
        assertLoginScreen()
    }
}
