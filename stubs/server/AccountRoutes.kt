// Stand-in for the app's backend: the account routes (log in, register, recover a password, profile).
package stubs.server

import com.google.gson.JsonObject

/** A user as the OTP verify reply's data.customer holds it: the record without accounts, with id. */
private fun StubServer.customer(user: JsonObject) = state.userRecord(user).apply {
    remove("accounts"); addProperty("id", user["customer_id"].asInt)
}

/**
 * Sends an OTP for any action to [who] (an email or a mobile number). Signing up needs a new
 * receiver, password recovery a known active account with an email on file, an email change an
 * address no one uses; other actions (e.g. the e-bill's "otp") just send.
 */
private fun StubServer.sendOtpFor(r: Request, who: String): JsonObject {
    val action = r.field("action")
    val user = state.userByLogin(who)
    val refusal = when {
        who.isBlank() -> fail(422, "Please enter your email or phone number.")
        action == "signup" && user != null -> fail(409, "This email or phone number is already registered. Please log in.")
        action == "forgot-password" && user == null -> fail(404, "No account is registered with this email or phone number.")
        action == "forgot-password" && user!!["deactivated"]?.asBoolean == true -> fail(403, "This account has been deactivated.")
        action == "forgot-password" && user!!["email"].asString.isEmpty() ->
            fail(404, "No email address is linked to this account. Please add one to recover your password.")
                .apply { addProperty("is_customer_email_exists", false) }
        action == "updateEmail" && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(who) -> fail(422, "Please enter a valid email address.")
        action == "updateEmail" && user != null -> fail(409, "This email address is already in use.")
        else -> null
    }
    if (refusal != null) return refusal
    state.sendOtp(who)
    state.otpActions[who] = action
    return ok("An OTP has been sent to $who.", JsonObject().apply { addProperty("mobile_number", r.field("mobile_number")) }).apply {
        if (action == "forgot-password") addProperty("is_customer_email_exists", true)
        if (action == "signup") { addProperty("privacy_policy", baseUrl + "privacy-policy"); addProperty("terms_of_use", baseUrl + "terms-of-use") }
    }
}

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

    // OTP by SMS to mobile_number; OTP to an email (or, when no email is given, to mobile_number).
    api["api/GetOTPSMS"] = { r -> sendOtpFor(r, r.field("mobile_number").trim()) }
    api["api/GetOTPNew"] = { r -> sendOtpFor(r, r.field("email").trim().ifEmpty { r.field("mobile_number").trim() }) }

    // Checks the OTP last sent to the email (or mobile_number) and uses it up; data.customer is the
    // receiver's account when there is one (password recovery resets that customer's password).
    api["api/VerifyOTPNew"] = { r ->
        val who = r.field("email").trim().ifEmpty { r.field("mobile_number").trim() }
        val sent = state.otps[who]
        when {
            sent == null -> fail(404, "No OTP was sent to this email or phone number. Please request a new one.")
            sent != r.field("otp").trim() -> fail(401, "Invalid OTP, please try again.")
            else -> {
                state.otps.remove(who)
                state.verified[who] = state.otpActions.remove(who).orEmpty()
                ok("OTP verified successfully.", JsonObject().apply { state.userByLogin(who)?.let { add("customer", customer(it)) } })
            }
        }
    }

    // The links the sign-up OTP reply gives; the registration screen opens them in a browser.
    pages["privacy-policy"] = { Reply(200, "<html><body><h1>Privacy policy</h1><p>Your details are used only to serve your gas accounts.</p></body></html>".toByteArray(), "text/html") }
    pages["terms-of-use"] = { Reply(200, "<html><body><h1>Terms of use</h1><p>Keep your password to yourself.</p></body></html>".toByteArray(), "text/html") }
}
