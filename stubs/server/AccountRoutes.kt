// Stand-in for the app's backend: the account routes (log in, register, recover a password, profile).
package stubs.server

import com.google.gson.JsonArray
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

    // Registers a user whose email (or, without one, mobile number) passed a sign-up OTP, on a
    // known gas account no one has registered; a refusal has code 400, which the sign-up screen shows.
    api["api/SignUpNew"] = { r ->
        val email = r.field("email").trim()
        val mobile = r.field("mobile_number").trim()
        val number = r.field("customer_number").trim()
        val refusal = when {
            state.verified[email.ifEmpty { mobile }] != "signup" -> "Please verify your email or mobile number first."
            r.field("first_name").isBlank() || r.field("address").isBlank() || r.field("cnic").isBlank() -> "Name, address and CNIC are required."
            number !in state.customers -> "No gas account was found with customer number $number."
            state.users.any { u -> u["accounts"].asJsonArray.any { it.asJsonObject["customer_number"].asString == number } } ->
                "Customer number $number is already registered. Please log in."
            state.userByLogin(email) != null || state.userByLogin(mobile) != null -> "This email or phone number is already registered. Please log in."
            r.field("password").length < 6 -> "The password must be at least 6 characters."
            r.field("password") != r.field("password_confirmation") -> "The password confirmation does not match."
            else -> null
        }
        if (refusal != null) fail(400, refusal)
        else {
            state.verified.remove(email.ifEmpty { mobile })
            val user = JsonObject().apply {
                addProperty("customer_id", state.users.maxOf { it["customer_id"].asInt } + 1)
                addProperty("first_name", r.field("first_name").trim()); addProperty("last_name", "")
                addProperty("email", email); addProperty("mobile_number", mobile); addProperty("telco", r.field("telco"))
                addProperty("address", r.field("address").trim()); addProperty("cnic", r.field("cnic").trim())
                addProperty("password", r.field("password")); addProperty("profile_image_path", "")
                add("accounts", JsonArray().apply { add(JsonObject().apply { addProperty("customer_number", number); addProperty("is_primary", 1) }) })
            }
            state.users += user
            ok("Your account has been registered.", state.userRecord(user))
        }
    }

    // A new password for the customer whose email or number has just passed a forgot-password OTP.
    api["api/ResetPassword"] = { r ->
        val user = state.userById(r.field("customer_id"))
        val who = listOfNotNull(user?.get("email")?.asString, user?.get("mobile_number")?.asString)
            .firstOrNull { it.isNotEmpty() && state.verified[it] == "forgot-password" }
        when {
            user == null -> fail(404, "No account was found.")
            who == null -> fail(403, "Please verify the OTP sent to you first.")
            r.field("new_password").length < 8 -> fail(422, "The password must be at least 8 characters.")
            else -> {
                state.verified.remove(who)
                user.addProperty("password", r.field("new_password"))
                ok("Your password has been changed.", state.userRecord(user))
            }
        }
    }

    // Sets the email (which has just passed an updateEmail OTP) of the user with that mobile number.
    api["api/UpdateEmail"] = { r ->
        val email = r.field("email").trim()
        val user = state.userByLogin(r.field("mobile_number").trim())
        when {
            state.verified[email] != "updateEmail" -> fail(403, "Please verify this email address first.")
            user == null -> fail(404, "No account is registered with this phone number.")
            state.userByLogin(email) != null -> fail(409, "This email address is already in use.")
            else -> {
                state.verified.remove(email)
                user.addProperty("email", email)
                ok("Your email address $email has been added to your account.", JsonObject().apply { addProperty("email", email) })
            }
        }
    }

    // Name, number, network (one of data/telcos.json) and address, and a new photo (served back under profile-images/); the
    // email changes only through api/UpdateEmail after its OTP, so an email sent here is ignored.
    api["api/UpdateProfile"] = { r ->
        val user = state.userById(r.field("customer_id"))
        val mobile = r.field("mobile_number").trim()
        when {
            user == null -> fail(404, "No account was found.")
            r.field("first_name").isBlank() || r.field("address").isBlank() -> fail(422, "First name and address are required.")
            mobile.isNotEmpty() && state.userByLogin(mobile).let { it != null && it !== user } -> fail(409, "This phone number is already in use.")
            !state.knownTelco(r.field("telco")) -> fail(422, "Please select your mobile network.")
            else -> {
                listOf("first_name", "last_name", "address").forEach { user.addProperty(it, r.field(it).trim()) }
                if (mobile.isNotEmpty()) user.addProperty("mobile_number", mobile)
                user.addProperty("telco", r.field("telco"))
                r.files["profile_image_path"]?.let { photo ->
                    val path = "profile-images/${user["customer_id"].asInt}-${state.photos++}-${photo.filename}"
                    pages[path] = { Reply(200, photo.bytes, "image/" + photo.filename.substringAfterLast('.', "png")) }
                    user.addProperty("profile_image_path", baseUrl + path)
                }
                ok("Your profile has been updated.", state.userRecord(user))
            }
        }
    }

    // Marks the user deactivated; api/Login and password recovery refuse them afterwards.
    api["api/DeactivateProfile"] = { r ->
        val user = state.userById(r.field("customer_id"))
        when {
            user == null -> fail(404, "No account was found.")
            user["deactivated"]?.asBoolean == true -> fail(409, "This account is already deactivated.")
            else -> { user.addProperty("deactivated", true); ok("Your account has been deactivated.") }
        }
    }

    // One gas account's class, meter and its latest reading (from its newest bill).
    api["api/MyAccount"] = { r ->
        val c = state.customers[r.field("customer_number").trim()]
        if (c == null) fail(404, "No gas account was found with this customer number.")
        else ok("Account details", JsonObject().apply {
            addProperty("customer_number", c["customer_number"].asString)
            addProperty("customer_class", c["customer_class"].asString)
            addProperty("meter_no", c["meter_number"].asString)
            addProperty("meter_reading", state.meterReading(c))
        })
    }

    // The links the sign-up OTP reply gives; the registration screen opens them in a browser.
    pages["privacy-policy"] = { Reply(200, "<html><body><h1>Privacy policy</h1><p>Your details are used only to serve your gas accounts.</p></body></html>".toByteArray(), "text/html") }
    pages["terms-of-use"] = { Reply(200, "<html><body><h1>Terms of use</h1><p>Keep your password to yourself.</p></body></html>".toByteArray(), "text/html") }
}
