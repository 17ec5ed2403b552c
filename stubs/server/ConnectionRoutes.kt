// Stand-in for the app's backend: the routes of new connections, centres, media, tours, feed, help, contact us and chat.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

fun StubServer.connectionRoutes() {
    val data = state.connections
    fun url(path: String) = baseUrl + path
    fun list(name: String) = data.getAsJsonArray(name).map { it.asJsonObject }

    // Every image named in the data is served as a small PNG of its colour.
    (list("media") + list("feeds")).forEach { item ->
        val bytes = solidPng(item["color"].asString, 32, 32)
        pages[item["image"].asString] = { Reply(200, bytes, "image/png") }
    }
    val fields = data.getAsJsonObject("connection_fields")
    pages[fields["image"].asString] = { Reply(200, solidPng("#1E6FA8", 32, 32), "image/png") }

    // The spinners' choices of the domestic form; the header image as a full address.
    api["api/connection-fields"] = {
        ok("Connection fields", fields.deepCopy().apply { addProperty("image", url(fields["image"].asString)) })
    }

    // A domestic application: every field filled, numbers of the right length, a known zone, at least
    // one document, and no application under review for the same CNIC. It gets the next number.
    api["api/DomesticConnection"] = { r ->
        val required = listOf("customer_no", "meter_no", "no_of_gas_meters_already_installed", "no_of_floors", "no_of_units",
            "no_gas_con_req", "premises_type", "plot_size", "applicant_name", "relation", "address", "email", "telco",
            "contact", "cnic_no", "outstanding", "zone_id")
        val zone = fields.getAsJsonArray("zones").map { it.asJsonObject }.firstOrNull { it["id"].asString == r.field("zone_id") }
        val missing = required.firstOrNull { r.field(it).isBlank() }
        val pending = state.applications.firstOrNull { it["cnic_no"].asString == r.field("cnic_no") && it["state"].asString == "under review" }
        when {
            missing != null -> fail(422, "The field $missing is required.")
            zone == null -> fail(422, "Unknown zone: ${r.field("zone_id")}")
            !r.field("cnic_no").matches(Regex("\\d{13}")) -> fail(422, "CNIC number must have 13 digits.")
            !r.field("contact").matches(Regex("\\d{10}")) -> fail(422, "Mobile number must have 10 digits.")
            r.files.keys.none { it.startsWith("attachment_") } -> fail(422, "Please attach your documents (CNIC copy and proof of ownership).")
            pending != null -> fail(409, "An application for this CNIC is already under review (number ${pending["id"].asInt}).")
            else -> {
                val app = JsonObject()
                app.addProperty("id", (state.applications.maxOfOrNull { it["id"].asInt } ?: 700000) + 1)
                r.fields.forEach { (k, v) -> app.addProperty(k, v) }
                app.addProperty("region_name", zone["name"].asString)
                r.files.values.filter { it.name.startsWith("attachment_") }.forEach { f ->
                    val path = "files/connections/${app["id"].asInt}-${f.name}-${safe(f.filename)}"
                    pages[path] = { Reply(200, f.bytes, "application/octet-stream") }
                    app.addProperty(f.name, url(path))
                }
                app.addProperty("state", "under review")
                state.applications += app
                ok("Your application number is ${app["id"].asInt}. Keep it to check the application's status.",
                    app.deepCopy().apply { remove("state") })
            }
        }
    }

    // An application by its number, else a customer number that already has a connection. Home reads
    // message, the new-connection screen data.message: both carry the answer.
    api["api/CheckConnectionStatus"] = { r ->
        val number = r.field("customer_number").trim()
        val app = state.applications.firstOrNull { it["id"].asString == number }
        val customer = state.customers[number]
        val text = when {
            app != null -> "Application $number of ${app["applicant_name"].asString} made on ${app["application_date"].asString}" +
                " in the ${zoneName(app["zone_id"].asString)} zone is ${app["state"].asString}."
            customer != null -> "Customer number $number already has an active gas connection (meter ${customer["meter_number"].asString})."
            else -> null
        }
        if (text == null) fail(404, "No application or connection was found for $number.")
        else ok(text, JsonObject().apply { addProperty("message", text) })
    }

    // The requirement lists, made into PDFs from the data when they are fetched.
    for ((kind, route) in listOf("commercial" to "api/GetCommercialConnection", "industrial" to "api/GetIndustrialConnection")) {
        val path = "files/connections/$kind-requirements.pdf"
        val req = data.getAsJsonObject("requirements").getAsJsonObject(kind)
        pages[path] = {
            Reply(200, pdf(req["title"].asString, req.getAsJsonArray("pages").map { p -> p.asJsonArray.map { it.asString } }), "application/pdf")
        }
        api[route] = {
            ok(req["title"].asString, JsonObject().apply { addProperty("title", req["title"].asString); addProperty("file_path", url(path)) })
        }
    }

    // Centres and CNG stations, nearest first to lat/lng (alphabetical when the app has no location),
    // only those whose name or address holds the search text.
    fun places(name: String) = { r: Request ->
        val lat = r.field("lat").toDoubleOrNull() ?: 0.0
        val lng = r.field("lng").toDoubleOrNull() ?: 0.0
        val search = r.field("search").trim()
        val found = list(name).filter { search.isEmpty() || "${it["name"].asString} ${it["address"].asString}".contains(search, true) }
        val sorted = if (lat == 0.0 && lng == 0.0) found.sortedBy { it["name"].asString }
        else found.sortedBy { km(lat, lng, it["lat"].asDouble, it["long"].asDouble) }
        ok("${sorted.size} found", JsonArray().apply { sorted.forEach { add(it) } })
    }
    api["api/GetFacilitationCentre"] = places("centres")
    api["api/GetCngCentre"] = places("cng_stations")

    api["api/GetMedia"] = {
        ok("Media", JsonArray().apply { list("media").forEach { m -> add(JsonObject().apply {
            addProperty("title", m["title"].asString); addProperty("image", url(m["image"].asString)) }) } })
    }

    // Newest post first; a post may have no description.
    api["api/GetFeeds"] = {
        ok("Feeds", JsonArray().apply { list("feeds").sortedByDescending { it["date"].asString }.forEach { f -> add(JsonObject().apply {
            addProperty("title", f["title"].asString); addProperty("description", f["description"]?.asString)
            addProperty("image", url(f["image"].asString)) }) } })
    }

    api["api/GetHelp"] = { ok("Help", data.getAsJsonArray("help")) }

    // A tour: 1 to 50 visitors, a date at least 3 days ahead, and room left on that day (60 visitors).
    api["api/Tour"] = { r ->
        val visitors = r.field("no_of_visitors").toIntOrNull()
        val date = runCatching { LocalDate.parse(r.field("tour_date")) }.getOrNull()
        val booked = state.tours.filter { it["tour_date"] == r.field("tour_date") }.sumOf { it.getValue("no_of_visitors").toInt() }
        when {
            listOf("name", "institution", "contact", "email").any { r.field(it).isBlank() } -> fail(422, "Name, institution, contact and email are required.")
            visitors == null || visitors !in 1..50 -> fail(422, "A tour takes 1 to 50 visitors.")
            date == null -> fail(422, "Please give the date as yyyy-mm-dd.")
            date < LocalDate.now().plusDays(3) -> fail(422, "Tours must be booked at least 3 days ahead.")
            booked + visitors > 60 -> fail(409, "Only ${60 - booked} places are left on $date.")
            else -> {
                val number = "TR-%04d".format(state.tours.size + 1)
                state.tours += r.fields + ("number" to number)
                ok("Your tour request $number for $visitors visitors on $date has been received. We will confirm it at ${r.field("email")}.",
                    JsonObject().apply { addProperty("number", number) })
            }
        }
    }

    api["api/ContactUs"] = { r ->
        if (listOf("name", "email", "message").any { r.field(it).isBlank() }) fail(422, "Name, email and message are required.")
        else {
            val number = "CU-%04d".format(state.contactMessages.size + 1)
            state.contactMessages += r.fields + ("number" to number)
            ok("Thank you, ${r.field("name")}. Your message $number has been received; we will reply to ${r.field("email")}.")
        }
    }

    // The thread of a customer number: "all" gives every message, "support" the support side's ones
    // not given yet. The reply names which was asked for in from.
    api["api/recieveMessage"] = { r ->
        val thread = chat(r.field("customer_number"))
        val from = r.field("from")
        val out = thread.filter { from == "all" || (it["from"].asString == "support" && !it["delivered"].asBoolean) }
        thread.filter { it["from"].asString == "support" }.forEach { it.addProperty("delivered", true) }
        ok("Messages", JsonArray().apply { out.forEach { add(it.deepCopy().apply { remove("delivered") }) } })
            .apply { addProperty("from", from) }
    }

    // A message from the app (text, attachment or both); the support side answers by its keywords.
    api["api/addMessage"] = { r ->
        val file = r.files["attachment"]
        if (r.field("message").isBlank() && file == null) fail(422, "Message is empty.")
        else {
            val thread = chat(r.field("customer_number"))
            val sent = message("app", r.field("message"))
            if (file != null) {
                val path = "files/chat/${r.field("customer_number")}-${thread.size}-${safe(file.filename)}"
                pages[path] = { Reply(200, file.bytes, "application/octet-stream") }
                sent.addProperty("attachment", url(path))
            }
            thread += sent
            val support = data.getAsJsonObject("support")
            val reply = if (r.field("message").isBlank()) support["attachment_reply"].asString
            else support.getAsJsonArray("replies").map { it.asJsonObject }.firstOrNull { rep ->
                rep.getAsJsonArray("keywords").any { r.field("message").contains(it.asString, true) }
            }?.get("message")?.asString ?: support["fallback"].asString
            thread += message("support", reply)
            ok("Message sent", JsonArray().apply { add(sent.deepCopy().apply { remove("delivered") }) }).apply { addProperty("from", "app") }
        }
    }
}

/** The zone's name by its id. */
private fun StubServer.zoneName(id: String) = state.connections.getAsJsonObject("connection_fields").getAsJsonArray("zones")
    .map { it.asJsonObject }.firstOrNull { it["id"].asString == id }?.get("name")?.asString ?: id

/** The chat thread of a customer number; a new one starts with the support side's welcome. */
private fun StubServer.chat(customer: String) = state.chats.getOrPut(customer) {
    mutableListOf(message("support", state.connections.getAsJsonObject("support")["welcome"].asString))
}

private fun message(from: String, text: String) = JsonObject().apply {
    addProperty("from", from); addProperty("message", text); addProperty("attachment", "")
    addProperty("created_at", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC).format(Instant.now()))
    addProperty("delivered", false)
}

private fun safe(name: String) = name.replace(Regex("[^A-Za-z0-9._-]"), "_")

/** Great-circle distance in km. */
private fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = Math.PI / 180
    val a = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).pow(2)
    return 2 * 6371 * asin(sqrt(a))
}

/** A PDF with the title on each page and one line of text per entry. */
private fun pdf(title: String, pages: List<List<String>>): ByteArray = pdf(pages.mapIndexed { i, lines ->
    "BT /F1 16 Tf 50 790 Td (${pdfText(title)}) Tj /F1 11 Tf 0 -36 Td " +
        lines.joinToString(" ") { "(- ${pdfText(it)}) Tj 0 -20 Td" } + " ET BT /F1 9 Tf 280 30 Td (Page ${i + 1} of ${pages.size}) Tj ET"
})
