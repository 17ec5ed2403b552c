// Stand-in for the app's backend: the state it keeps for one run, seeded from the files in data/.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import java.util.Random

/** A platform's latest and lowest supported app version; tests may change them. */
class AppVersion(var latest: Int, var min: Int)

/**
 * Data is read from the directory in the system property ssgc.stubData, else
 * stubs/server/data under the working directory (the project directory under Maven).
 */
class StubState(val dataDir: File = File(System.getProperty("ssgc.stubData")
    ?: File(System.getProperty("user.dir"), "stubs/server/data").path)) {

    /** One data file, data/<name>.json, as a JSON object. */
    fun data(name: String): JsonObject = JsonParser.parseString(File(dataDir, "$name.json").readText()).asJsonObject

    private val app = data("app")
    val appEmail: String = app.getAsJsonObject("credentials")["email"].asString
    val appPassword: String = app.getAsJsonObject("credentials")["password"].asString
    val versions = app.getAsJsonObject("versions").entrySet().associate { (type, v) ->
        type to AppVersion(v.asJsonObject["latest"].asInt, v.asJsonObject["min"].asInt)
    }.toMutableMap()

    /** Tokens issued by POST token. */
    val tokens = mutableSetOf<String>()

    /** The last OTP sent to each phone number or email. */
    val otps = mutableMapOf<String, String>()

    /** The mobile networks a number may be on (data/telcos.json). */
    val telcos: JsonArray = data("telcos").getAsJsonArray("telcos")

    fun knownTelco(name: String) = telcos.any { it.asString == name }

    /** Utility customers (the gas accounts) by customer number, from data/customers.json. */
    val customers: MutableMap<String, JsonObject> = data("customers").getAsJsonArray("customers")
        .associateBy({ it.asJsonObject["customer_number"].asString }, { it.asJsonObject }).toMutableMap()

    /**
     * Registered app users as in data/users.json: the user record the app reads, plus password and
     * deactivated; accounts hold customer_number and is_primary.
     */
    val users: MutableList<JsonObject> = data("users").getAsJsonArray("users").map { it.asJsonObject }.toMutableList()

    fun userById(id: String?) = users.firstOrNull { it["customer_id"].asString == id }

    /** The user whose email or mobile number is [login] (case of the email ignored). */
    fun userByLogin(login: String) = users.firstOrNull {
        login.isNotEmpty() && (it["email"].asString.equals(login, true) || it["mobile_number"].asString == login)
    }

    /**
     * The user record as the app reads it: no password, each account with its customer's name, and
     * customer_number the primary account's (the one the app keeps the user from removing).
     */
    fun userRecord(user: JsonObject): JsonObject = user.deepCopy().apply {
        remove("password"); remove("deactivated")
        getAsJsonArray("accounts").firstOrNull { it.asJsonObject["is_primary"].asInt == 1 }
            ?.let { addProperty("customer_number", it.asJsonObject["customer_number"].asString) }
        getAsJsonArray("accounts").forEach { a ->
            val account = a.asJsonObject
            account.addProperty("customer_id", user["customer_id"].asInt)
            account.addProperty("customer_name", customers[account["customer_number"].asString]?.get("name")?.asString.orEmpty())
        }
    }

    // Each area keeps its own state below its line (complaints, reports, applications, chat, payments).
    // -- account --
    /** The action each pending OTP was sent for (signup, forgot-password, updateEmail, otp...), by its receiver. */
    val otpActions = mutableMapOf<String, String>()

    /** Receivers whose OTP was verified, with its action; the step it allows uses the entry up. */
    val verified = mutableMapOf<String, String>()

    /** Profile photos received so far (numbers their file names). */
    var photos = 0

    /** Each meter's reading before the seeded bills (data/meters.json). */
    private val openingReadings = data("meters").getAsJsonObject("opening_readings")

    /** A gas account's meter reading now: its opening reading plus the volume (cm) of every bill since. */
    fun meterReading(customer: JsonObject): String? = openingReadings[customer["customer_number"].asString]?.asDouble?.let { start ->
        "%.1f".format(start + (customer.getAsJsonArray("bills")?.sumOf { it.asJsonObject["cm"].asString.toDouble() } ?: 0.0))
    }
    // -- home --
    /** Ad campaigns from data/ads.json; api/getAd hands out the running ones in turn. */
    val ads: List<JsonObject> = data("ads").getAsJsonArray("ads").map { it.asJsonObject }
    var adTurn = 0

    /** Notifications from data/notifications.json, for one customer number or (empty) for everyone. */
    val notifications: MutableList<JsonObject> = data("notifications").getAsJsonArray("notifications").map { it.asJsonObject }.toMutableList()

    /** The about page from data/about.json, in English and Urdu. */
    val about = data("about")

    /** The last bill sent with api/AddAccount, by customer number. */
    val linkBills = mutableMapOf<String, ByteArray>()
    // -- bills --
    /** Bills paid here (by card or Easypaisa), by bill id. */
    val payments = mutableMapOf<String, JsonObject>()

    /** Easypaisa orders opened by api/OrderSummary, by order number. */
    val orders = mutableMapOf<String, JsonObject>()

    /** Easypaisa mobile accounts and their balances (data/wallets.json), by the number's last 10 digits. */
    val wallets: Map<String, JsonObject> = data("wallets").getAsJsonArray("wallets")
        .associateBy({ it.asJsonObject["mobile_account_number"].asString.takeLast(10) }, { it.asJsonObject })

    /** e-bill registrations received, in order. */
    val ebills = mutableListOf<JsonObject>()
    // -- complaints --
    private val complaintData = data("complaints")

    /** Complaint types and their sub-types (parent_id 0 at the top), from data/complaints.json. */
    val complaintTypes: List<JsonObject> = complaintData.getAsJsonArray("types").map { it.asJsonObject }

    /** Complaints lodged, oldest first, seeded with past ones from data/complaints.json. */
    val complaints: MutableList<JsonObject> = complaintData.getAsJsonArray("complaints").map { it.asJsonObject }.toMutableList()

    /** Leakage and theft reports as received (kind "leakage" or "theft"), and their pictures by report number. */
    val reports = mutableListOf<JsonObject>()
    val reportPictures = mutableMapOf<String, FilePart>()

    /** The map key api/keys hands out. */
    val mapKey: String = complaintData["map_key"].asString
    // -- connections --
    /** New connections, centres, information screens and support chat, from data/connections.json. */
    val connections = data("connections")

    /** New-connection applications by number (seeded ones first); the app checks their status. */
    val applications: MutableList<JsonObject> = connections.getAsJsonArray("applications").map { it.asJsonObject }.toMutableList()

    /** Tour requests and contact-us messages as the app sent them, with the number given to each. */
    val tours = mutableListOf<Map<String, String>>()
    val contactMessages = mutableListOf<Map<String, String>>()

    /** Support chat per customer number: each message's from, message, attachment, created_at and delivered. */
    val chats = mutableMapOf<String, MutableList<JsonObject>>()

    /** Makes a 4-digit OTP for [who] and "sends" it by writing it to the console (the outbox). */
    fun sendOtp(who: String): String {
        val otp = (1000 + Random().nextInt(9000)).toString()
        otps[who] = otp
        println("[outbox] OTP for $who: $otp")
        return otp
    }
}
