// Stand-in for the app's backend: the routes the splash screen calls (token, version check).
package stubs.server

import com.google.gson.JsonObject
import java.util.UUID

fun StubServer.startRoutes() {
    // The app's own credentials give a new session token; the reply is plain JSON.
    pages["token"] = { r ->
        if (r.field("email") == state.appEmail && r.field("password") == state.appPassword) {
            val token = UUID.randomUUID().toString().replace("-", "")
            state.tokens += token
            jsonReply(200, JsonObject().apply { addProperty("token", token) })
        } else jsonReply(401, fail(401, "Invalid credentials"))
    }

    // force_update is true when the app's version is below the lowest one still supported.
    api["api/checkVersion"] = { r ->
        val v = state.versions[r.field("type")]
        val version = r.field("version").toIntOrNull() ?: 0
        when {
            v == null -> fail(400, "Unknown app type: ${r.field("type")}")
            version < v.min -> ok("This version is no longer supported. Please update the app to continue.",
                JsonObject().apply { addProperty("force_update", true) })
            else -> ok(if (version < v.latest) "A new version of the app is available." else "The app is up to date.",
                JsonObject().apply { addProperty("force_update", false) })
        }
    }
}
