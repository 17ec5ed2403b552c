// Stand-in for the app's backend: the routes the home dashboard rests on (profile refresh, home data,
// mobile networks) and the placeholder images its tiles and sections show.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlin.math.abs

fun StubServer.dashboardRoutes() {
    // The stored user's fresh record; a refusal carries the reason in data.errors.
    api["api/GetProfile"] = { r ->
        val user = state.userById(r.field("customer_id"))
        when {
            user == null -> refuse(404, "No user with this customer id.")
            user["deactivated"]?.asBoolean == true -> refuse(404, "This account has been deactivated.")
            else -> ok("Profile", state.userRecord(user))
        }
    }

    // Menu tiles, bill cards of the selected account, sections and links, in the language asked for.
    api["api/home_test"] = { r ->
        val user = state.userById(r.field("customer_id"))
        val number = r.field("customer_number")
        when {
            user == null -> fail(404, "No user with this customer id.")
            user.getAsJsonArray("accounts").none { it.asJsonObject["customer_number"].asString == number } ->
                fail(404, "Customer number $number is not linked to this user.")
            else -> homeData(state.customers.getValue(number), r.field("language") == "ur")
        }
    }

    api["api/GetTelcos"] = { ok("Telcos", state.telcos) }

    // A 48x48 square of one colour: images/<rrggbb>.png.
    pages.putAll(listOf("1565C0", "2E7D32", "00838F", "6A1B9A", "C62828", "EF6C00", "4E342E", "283593", "558B2F",
        "AD1457", "37474F", "00695C", "455A64").associate { c -> "images/$c.png" to { _: Request -> Reply(200, solidPng("#$c", 48, 48), "image/png") } })
}

private fun StubServer.homeData(customer: JsonObject, urdu: Boolean): JsonObject {
    val home = state.data("home")
    fun image(item: JsonObject) = baseUrl + "images/" + item.remove("color").asString.removePrefix("#") + ".png"
    fun localise(item: JsonObject, key: String) = item.remove(key + "_ur")?.let { if (urdu) item.add(key, it) }
    val menu = home.getAsJsonArray("menu").onEach {
        val m = it.asJsonObject; m.addProperty("image", image(m)); localise(m, "text")
    }
    val sections = home.getAsJsonArray("sections").onEach { s ->
        (listOf(s) + (s.asJsonObject.getAsJsonArray("innersecion") ?: JsonArray())).forEach {
            val o = it.asJsonObject; o.addProperty("image", image(o)); localise(o, "title")
        }
    }
    return ok("Home", JsonObject().apply {
        add("socialicons", home["socialicons"]); add("menu", menu); add("cards", cards(customer)); add("sections", sections)
    }).apply { add("helpline", home["helpline"]) }
}

/** The banner, the latest bill, and its use against the month before and the year's average. */
private fun cards(customer: JsonObject): JsonArray {
    val bills = customer.getAsJsonArray("bills").map { it.asJsonObject }.sortedBy { it["billing_month"].asString }
    val latest = bills.last()
    fun units(b: JsonObject) = b["cm"].asString.toDouble()
    val before = bills.getOrNull(bills.size - 2)?.let(::units) ?: units(latest)
    val change = if (before == 0.0) 0.0 else (units(latest) - before) * 100 / before
    fun card(vararg kv: Pair<String, String>) = JsonObject().apply { kv.forEach { (k, v) -> addProperty(k, v) } }
    return JsonArray().apply {
        add(card("title" to "E-Bill"))
        add(card("title" to "Bill for ${latest["billing_month"].asString}", "due_amount" to "Rs. ${latest["due_amount"].asString}",
            "due_date" to latest["due_date"].asString))
        add(card("title" to "Gas used", "unit" to "${latest["cm"].asString} hm³", "percentage" to "%.0f%%".format(abs(change)),
            "avg" to "Average %.1f hm³".format(bills.map(::units).average()), "color" to if (change > 0) "red" else "green"))
    }
}
