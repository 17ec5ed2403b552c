// Stand-in for the app's backend: the routes of home dashboard, ads, linked accounts, notifications, about.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun StubServer.homeRoutes() {
    // The running ads in turn; file_url is where the app fetches the banner or video.
    api["api/getAd"] = { _ ->
        val running = state.ads.filter { it["running"].asBoolean }
        if (running.isEmpty()) fail(404, "No ad is running.")
        else running[state.adTurn++ % running.size].let { ad ->
            ok("Ad found", JsonObject().apply {
                addProperty("file_type", ad["file_type"].asString)
                addProperty("file_url", baseUrl + ad["file"].asString)
                addProperty("btn_link", ad["btn_link"].asString)
                addProperty("skip_timer", ad["skip_timer"].asInt)
            })
        }
    }
    // Banners are drawn in their campaign's colour (the stand-in has no video files).
    state.ads.filter { it.has("color") }.forEach { ad ->
        pages[ad["file"].asString] = { _ -> Reply(200, solidPng(ad["color"].asString, 720, 1280), "image/png") }
    }
    pages[state.about["image"].asString] = { _ -> Reply(200, solidPng("#37474F", 1080, 480), "image/png") }

    // Links a customer account to the user: the number must be a customer's, the name that
    // customer's, a bill picture attached; is_primary 1 makes it the primary account.
    api["api/AddAccount"] = { r ->
        val user = state.userById(r.field("customer_id"))
        val number = r.field("customer_number").trim()
        val customer = state.customers[number]
        val accounts = user?.getAsJsonArray("accounts")
        val bill = r.files["last_bill"]
        when {
            user == null -> refuse(404, "User not found.")
            !number.matches(Regex("\\d{10}")) -> refuse(422, "Customer number should be 10 digits.")
            customer == null -> refuse(404, "No customer has the number $number.")
            !customer["name"].asString.equals(r.field("customer_name").trim().replace(Regex("\\s+"), " "), true) ->
                refuse(422, "The name does not match the customer's name.")
            accounts!!.any { it.asJsonObject["customer_number"].asString == number } ->
                refuse(409, "This account is already linked.")
            bill == null || bill.bytes.isEmpty() -> refuse(422, "Please attach a picture of the last bill.")
            else -> {
                val primary = r.field("is_primary") == "1"
                if (primary) accounts.forEach { it.asJsonObject.addProperty("is_primary", 0) }
                accounts.add(JsonObject().apply { addProperty("customer_number", number); addProperty("is_primary", if (primary) 1 else 0) })
                state.linkBills[number] = bill.bytes
                ok("Account added successfully", state.userRecord(user))
            }
        }
    }

    // Unlinks an account from the user; the primary account stays.
    api["api/deleteUserAccount"] = { r ->
        val user = state.userById(r.field("customer_id"))
        val account = user?.getAsJsonArray("accounts")?.firstOrNull { it.asJsonObject["customer_number"].asString == r.field("customer_number") }
        when {
            user == null -> refuse(404, "User not found.")
            account == null -> refuse(404, "This account is not linked to you.")
            account.asJsonObject["is_primary"].asInt == 1 -> refuse(403, "The primary account cannot be removed.")
            else -> {
                user.getAsJsonArray("accounts").remove(account)
                ok("Account removed successfully", state.userRecord(user))
            }
        }
    }

    // The notifications for one of the user's accounts and for everyone, newest first, 10 a page.
    api["api/GetNotifications"] = { r ->
        val user = state.userById(r.field("customer_id"))
        val number = r.field("customer_number")
        val page = r.field("page").toIntOrNull() ?: 1
        when {
            user == null -> fail(404, "User not found.")
            user.getAsJsonArray("accounts").none { it.asJsonObject["customer_number"].asString == number } ->
                fail(403, "This account is not linked to you.")
            page < 1 -> fail(422, "Invalid page.")
            else -> ok("Notifications", JsonArray().apply {
                state.notifications.filter { it["customer_number"].asString.let { n -> n.isEmpty() || n == number } }
                    .sortedByDescending { it["created_date"].asString }
                    .drop((page - 1) * 10).take(10).forEach { n ->
                        add(n.deepCopy().apply { remove("customer_number") })
                    }
            })
        }
    }

    // The about page in the language the app sent (Urdu for "ur", else English).
    api["api/GetAboutUs"] = { r ->
        val text = state.about.getAsJsonObject(if (r.field("language") == "ur") "ur" else "en")
        ok("About", JsonObject().apply {
            addProperty("image", baseUrl + state.about["image"].asString)
            addProperty("title", text["title"].asString)
            addProperty("description", text["description"].asString)
        })
    }
}
