// Stand-in for the app's backend: the routes of complaints and leakage and theft reports.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.math.abs

private val tenDigits = Regex("\\d{10}")

private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())

fun StubServer.complaintRoutes() {
    // The sub-types of parent_type_id (0: the top-level types); a type's image is a URL on this server.
    api["api/ComplainTypes"] = { r ->
        val parent = r.field("parent_type_id").toIntOrNull()
        if (parent == null || parent != 0 && complaintType(parent) == null) fail(404, "Unknown complaint type.")
        else ok("Complaint types", JsonArray().apply {
            subTypes(parent).forEach { t ->
                add(JsonObject().apply {
                    addProperty("id", t["id"].asInt)
                    addProperty("name", t["name"].asString)
                    addProperty("image", t["image"]?.let { "${baseUrl}complaint-images/${it.asString}.png" } ?: "")
                })
            }
        })
    }
    state.complaintTypes.mapNotNull { it["image"]?.asString }.forEach { name ->
        pages["complaint-images/$name.png"] = { Reply(200, placeholder(name), "image/png") }
    }

    // A complaint on a type without sub-types, for one of the user's accounts; one open complaint per type and account.
    api["api/LodgeComplaint"] = { r ->
        val type = complaintType(r.field("id").toIntOrNull())
        val open = state.complaints.firstOrNull {
            it["customer_number"].asString == r.field("customer_number") && it["complaint_type"].asInt == type?.get("id")?.asInt &&
                it["complaint_status"].asString != "Resolved"
        }
        accountRefusal(r) ?: when {
            type == null || subTypes(type["id"].asInt).isNotEmpty() -> fail(422, "Please select the complaint type and sub type.")
            r.field("landmark").isBlank() -> fail(422, "Please insert land mark")
            !state.knownTelco(r.field("telco")) -> fail(422, "Please select network")
            !r.field("mobile_number").matches(tenDigits) -> fail(422, "Please insert valid phone number")
            r.field("description").isBlank() -> fail(422, "Please insert description")
            open != null -> fail(409, "A complaint of this type is already open for this account: ${open["complaint_number"].asString}.")
            else -> {
                val id = (state.complaints.maxOfOrNull { it["id"].asInt } ?: 0) + 1
                val complaint = JsonObject().apply {
                    addProperty("id", id)
                    addProperty("complaint_number", "C${100100 + id}")
                    addProperty("customer_id", r.field("customer_id").toInt())
                    addProperty("customer_number", r.field("customer_number"))
                    addProperty("complaint_type", type["id"].asInt)
                    listOf("landmark", "telco", "c_code", "mobile_number", "description").forEach { addProperty(it, r.field(it).trim()) }
                    addProperty("complaint_status", "Pending")
                    add("remarks", null)
                    addProperty("complaint_date", now())
                }
                state.complaints += complaint
                ok("Your complaint has been registered. Complaint number: C${100100 + id}",
                    JsonArray().apply { add(complaintRecord(complaint)) })
            }
        }
    }

    // The complaints of one of the user's accounts, newest first.
    api["api/complaintTransactionsHistory"] = { r ->
        accountRefusal(r) ?: run {
            val list = state.complaints.filter { it["customer_number"].asString == r.field("customer_number") }
                .sortedByDescending { it["complaint_date"].asString }
            ok(if (list.isEmpty()) "No complaints yet." else "Complaints", JsonArray().apply { list.forEach { add(complaintRecord(it)) } })
                .apply { addProperty("total_items", list.size) }
        }
    }

    api["api/ReportLeakage"] = { r -> report("leakage", r) }
    api["api/ReportTheft"] = { r -> report("theft", r) }

    // The key of the maps and places services.
    api["api/keys"] = { _ -> ok("Map key", JsonObject().apply { addProperty("map_key", state.mapKey) }) }
}

private fun StubServer.complaintType(id: Int?) = state.complaintTypes.firstOrNull { it["id"].asInt == id }

private fun StubServer.subTypes(id: Int) = state.complaintTypes.filter { it["parent_id"].asInt == id }

/** "Gas leakage / Leakage inside the house / At the meter" for the type at the end of that path. */
private fun StubServer.typePath(id: Int): String = complaintType(id)?.let { t ->
    val parent = t["parent_id"].asInt
    (if (parent == 0) "" else typePath(parent) + " / ") + t["name"].asString
}.orEmpty()

/** A complaint as the app reads it: with its type's name and the whole phone number. */
private fun StubServer.complaintRecord(c: JsonObject) = c.deepCopy().apply {
    addProperty("complaint_type_name", typePath(c["complaint_type"].asInt))
    addProperty("complaint_phone", c["c_code"].asString + c["mobile_number"].asString)
}

/** The refusal when customer_id is no user or customer_number is none of that user's accounts; null otherwise. */
private fun StubServer.accountRefusal(r: Request): JsonObject? {
    val user = state.userById(r.field("customer_id")) ?: return fail(401, "Please log in again.")
    return if (user.getAsJsonArray("accounts").any { it.asJsonObject["customer_number"].asString == r.field("customer_number") }) null
    else fail(403, "This customer number is not linked to your account.")
}

/**
 * A leakage or theft report from the app's multipart form (the picture part is leakage_picture_path
 * in both). A leakage report needs its location and landmark typed in; a theft report needs a picture.
 */
private fun StubServer.report(kind: String, r: Request): JsonObject {
    val lat = r.field("lat").toDoubleOrNull()
    val lng = r.field("long").toDoubleOrNull()
    val picture = r.files["leakage_picture_path"]
    val bytes = picture?.bytes ?: ByteArray(0)
    val image = bytes.take(3) == listOf(0xFF, 0xD8, 0xFF).map { it.toByte() } || bytes.take(4) == listOf(0x89, 0x50, 0x4E, 0x47).map { it.toByte() }
    return accountRefusal(r) ?: when {
        lat == null || lng == null || abs(lat) > 90 || abs(lng) > 180 -> fail(422, "The location is not valid.")
        kind == "leakage" && r.field("location").isBlank() -> fail(422, "Please insert location")
        kind == "leakage" && r.field("landmark").isBlank() -> fail(422, "Please insert land mark")
        !state.knownTelco(r.field("telco")) -> fail(422, "Please select network")
        !r.field("mobile_number").matches(tenDigits) -> fail(422, "Please insert valid phone number")
        r.field("description").isBlank() -> fail(422, "Please insert description")
        picture == null && kind == "theft" -> fail(422, "Please add theft picture.")
        picture != null && !image -> fail(415, "The picture must be a JPEG or PNG image.")
        bytes.size > 5 * 1024 * 1024 -> fail(413, "Image size should not be more than 5 MB")
        else -> {
            val number = (if (kind == "leakage") "L" else "T") + (5001 + state.reports.count { it["kind"].asString == kind })
            val report = JsonObject().apply {
                addProperty("report_number", number)
                addProperty("kind", kind)
                addProperty("lat", lat); addProperty("long", lng)
                listOf("location", "landmark", "telco", "c_code", "mobile_number", "description", "customer_id", "customer_number")
                    .forEach { addProperty(it, r.field(it).trim()) }
                addProperty("picture", picture?.filename)
                addProperty("received_at", now())
            }
            state.reports += report
            picture?.let { state.reportPictures[number] = it }
            println("[reports] $kind report $number for ${r.field("customer_number")} at $lat, $lng" +
                (picture?.let { ", picture ${it.filename} (${it.bytes.size} bytes)" } ?: ", no picture"))
            ok(if (kind == "leakage") "Your leakage report $number has been received. Our emergency team is on its way."
               else "Your theft report $number has been received. Thank you for helping us stop gas theft.", report)
        }
    }
}

/** A plain placeholder picture for a complaint type: one colour made from its name. */
private fun placeholder(name: String) = solidPng("#%06x".format(name.hashCode() and 0x7F7F7F or 0x404040), 96, 64)
