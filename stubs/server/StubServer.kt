// Stand-in for the app's backend: a small working replacement served on this machine (JDK HttpServer).
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/** A file part of a multipart request. */
class FilePart(val name: String, val filename: String, val bytes: ByteArray)

/** One request: path without the leading '/', query and body fields, multipart files by part name. */
class Request(val method: String, val path: String, val headers: Map<String, String>,
              val fields: Map<String, String>, val files: Map<String, FilePart>) {
    fun field(name: String) = fields[name].orEmpty()
}

/** A reply sent as is (not encrypted). */
class Reply(val code: Int, val body: ByteArray, val type: String = "application/json")

/** A JSON reply sent as is. */
fun jsonReply(code: Int, body: JsonObject) = Reply(code, body.toString().toByteArray())

/** The app's success reply: status true, code 200, message, optional data. */
fun ok(message: String, data: JsonElement? = null) = JsonObject().apply {
    addProperty("status", true); addProperty("code", 200); addProperty("message", message)
    if (data != null) add("data", data)
}

/** The app's failure reply: status false, the code, message. */
fun fail(code: Int, message: String) = JsonObject().apply {
    addProperty("status", false); addProperty("code", code); addProperty("message", message)
}

/** A refusal as the account screens read it: the message, also as data.errors[0]. */
fun refuse(code: Int, message: String) = fail(code, message).apply {
    add("data", JsonObject().apply { add("errors", JsonArray().apply { add(message) }) })
}

/**
 * The backend. `api` routes answer a JSON object that is sent encrypted as {"eData": ...} after the
 * bearer token is checked; `pages` routes (token, later pages and files) answer a [Reply] as is.
 * Each area of the app adds its routes in its own file (see StartRoutes.kt).
 */
class StubServer(port: Int = 0, val state: StubState = StubState()) {
    private val http = HttpServer.create(InetSocketAddress("localhost", port), 0)
    val api = mutableMapOf<String, (Request) -> JsonObject>()
    val pages = mutableMapOf<String, (Request) -> Reply>()

    /** Test hook: a path listed here answers this HTTP code until removed. */
    val forcedCodes = mutableMapOf<String, Int>()

    val port get() = http.address.port
    val baseUrl get() = "http://localhost:$port/"

    init {
        startRoutes()
        accountRoutes()
        dashboardRoutes()
        homeRoutes()
        billRoutes()
        complaintRoutes()
        connectionRoutes()
        http.createContext("/") { ex -> ex.use { handle(it) } }
    }

    fun start() = apply { http.start() }
    fun stop() = http.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        val reply = try {
            val forced = forcedCodes[path]
            when {
                forced != null -> jsonReply(forced, fail(forced, "Server error"))
                path in pages -> pages.getValue(path)(read(ex, path))
                !path.startsWith("api/") -> jsonReply(404, fail(404, "Not found: $path"))
                ex.requestHeaders.getFirst("Authorization").orEmpty()
                    .replaceFirst(Regex("(?i)^bearer "), "") !in state.tokens -> jsonReply(401, fail(401, "Unauthorized"))
                else -> {
                    val out = api[path]?.invoke(read(ex, path)) ?: fail(404, "Unknown request: $path")
                    jsonReply(200, JsonObject().apply { addProperty("eData", encrypt(out.toString())) })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            jsonReply(500, fail(500, "Server error"))
        }
        ex.responseHeaders.add("Content-Type", reply.type)
        ex.sendResponseHeaders(reply.code, reply.body.size.toLong())
        ex.responseBody.write(reply.body)
    }

    /** Reads query fields, then form-urlencoded or multipart body fields and files. */
    private fun read(ex: HttpExchange, path: String): Request {
        val fields = mutableMapOf<String, String>()
        val files = mutableMapOf<String, FilePart>()
        fun form(text: String?) = text.orEmpty().split('&').filter { it.isNotEmpty() }.forEach {
            val kv = it.split('=', limit = 2)
            fields[URLDecoder.decode(kv[0], "UTF-8")] = URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
        }
        form(ex.requestURI.rawQuery)
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val body = ex.requestBody.readBytes()
        if (type.startsWith("application/x-www-form-urlencoded")) form(String(body))
        if (type.startsWith("multipart/")) {
            // Latin-1 maps bytes 1:1 to chars, so file bytes survive the split.
            val boundary = "--" + type.substringAfter("boundary=").trim('"')
            String(body, Charsets.ISO_8859_1).split(boundary).drop(1).dropLast(1).forEach { part ->
                val head = part.substringBefore("\r\n\r\n")
                val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
                val name = Regex("name=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
                val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                if (filename != null) files[name] = FilePart(name, filename, content.toByteArray(Charsets.ISO_8859_1))
                else fields[name] = String(content.toByteArray(Charsets.ISO_8859_1), Charsets.UTF_8)
            }
        }
        val headers = ex.requestHeaders.mapValues { it.value.firstOrNull().orEmpty() }
        return Request(ex.requestMethod, path, headers, fields, files)
    }

    companion object {
        /** The key shared with the app's AESCrypter (AES-256, 32 ASCII bytes). */
        private const val KEY = "consumer-connect-reply-key-0032b"

        /** Base64 of a random 16-byte IV followed by the AES/CBC/PKCS5Padding ciphertext. */
        fun encrypt(text: String): String {
            val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(KEY.toByteArray(), "AES"), IvParameterSpec(iv))
            return Base64.getEncoder().encodeToString(iv + cipher.doFinal(text.toByteArray()))
        }
    }
}

/** Runs the server alone: `StubServer [port]` (default 8089). */
fun main(args: Array<String>) {
    val server = StubServer(args.firstOrNull()?.toInt() ?: 8089).start()
    println("Stand-in backend at ${server.baseUrl}")
}
