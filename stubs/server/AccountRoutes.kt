// Stand-in for the app's backend: the account routes (log in, register, recover a password, profile).
package stubs.server

fun StubServer.accountRoutes() {
    // Email or mobile number and password; a deactivated user is refused.
    api["api/Login"] = { r ->
        val user = state.userByLogin(r.field("email").trim())
        when {
            r.field("email").isBlank() || r.field("password").isEmpty() -> fail(422, "Email and password are required.")
            user == null -> fail(404, "No account is registered with this email or phone number.")
            user["password"].asString != r.field("password") -> fail(401, "Invalid credentials, please try again.")
            user["deactivated"]?.asBoolean == true -> fail(403, "This account has been deactivated.")
            else -> ok("Login successful", state.userRecord(user))
        }
    }
}
