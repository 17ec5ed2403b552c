package com.fennelin.consumerconnect.ssgcapp.bills

import android.widget.TextView
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.host.AppHost
import org.junit.After

/** Sara logged in on the home screen; bills, payments and wallets as seeded again after each test. */
abstract class BillScreens {
    protected val host = AppHost()
    protected val state = AppHost.server.state
    private val paid = state.customers.values.flatMap { it.getAsJsonArray("bills") }.associate { it.asJsonObject to it.asJsonObject["is_paid"].asInt }
    private val balances = state.wallets.mapValues { it.value["balance"].asDouble }

    @After
    fun reseed() {
        paid.forEach { (bill, p) -> bill.addProperty("is_paid", p) }
        balances.forEach { (k, b) -> state.wallets.getValue(k).addProperty("balance", b) }
        state.payments.clear()
        state.orders.clear()
        state.ebills.clear()
        AppHost.server.forcedCodes.clear()
    }

    /**
     * Opens the home menu's tile [tile] as Sara (primary account 1234567890, latest bill 1012),
     * allowing notifications (and location when asked) on the way.
     */
    protected fun open(tile: String) {
        host.signIn("sara@example.com")
        host.launchAllowing()
        host.tap(tile)
        host.settle()
    }

    protected fun text(id: String) = (host.view(id) as TextView).text.toString()

    protected fun dialogText() = host.dialog()!!.findViewById<TextView>(R.id.title).text.toString()

    protected fun clickSettle(vararg ids: String) = ids.forEach { host.click(it); host.settle() }
}
