// Stand-in for the app's backend: the routes of bills, payments, bill PDFs and e-bill.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

/** The customer's bills (data/customers.json), newest first. */
fun StubState.bills(customerNumber: String): List<JsonObject> =
    customers[customerNumber]?.getAsJsonArray("bills")?.map { it.asJsonObject }
        ?.sortedByDescending { it["billing_month"].asString }.orEmpty()

/** The customer number whose bills hold [bill]. */
fun StubState.numberOf(bill: JsonObject): String = customers.entries.first { it.value.getAsJsonArray("bills")?.contains(bill) == true }.key

/** The bill with this id, whoever's it is. */
fun StubState.bill(billId: String): JsonObject? =
    customers.keys.flatMap { bills(it) }.firstOrNull { it["id"].asString == billId }

/** 1 paid, 2 unpaid past its due date, 0 payable. */
fun StubState.billStatus(bill: JsonObject): Int = when {
    bill["is_paid"].asInt == 1 -> 1
    LocalDate.parse(bill["due_date"].asString).isBefore(LocalDate.now()) -> 2
    else -> 0
}

/** An amount as the app shows it: whole rupees with thousands separators. */
private fun rupees(amount: String) = "%,.0f".format(amount.toDouble())

/** "2026-11" as "Nov-2026": the chart labels each bar with the part before the '-'. */
private fun month(billingMonth: String) = YearMonth.parse(billingMonth).format(DateTimeFormatter.ofPattern("MMM-yyyy", Locale.ENGLISH))

/** The bills of the customer number sent, when the server knows it and it has bills. */
private fun StubServer.billsOf(r: Request): List<JsonObject>? = state.bills(r.field("customer_number")).takeIf { it.isNotEmpty() }

/** A bill as the app's bill models read it (MyBillModel.Datum, BillPaymentModel.Data). */
private fun StubServer.billJson(bill: JsonObject): JsonObject {
    val number = state.numberOf(bill)
    val customer = state.customers.getValue(number)
    val status = state.billStatus(bill)
    val days = LocalDate.now().until(LocalDate.parse(bill["due_date"].asString)).days
    // The meter reads the units of this bill and of the bills before it.
    val reading = state.bills(number).filter { it["billing_month"].asString <= bill["billing_month"].asString }.sumOf { it["cm"].asDouble }
    return JsonObject().apply {
        addProperty("id", bill["id"].asInt)
        addProperty("bill_id", bill["id"].asString)
        addProperty("customer_number", number)
        addProperty("meter_number", customer["meter_number"].asString)
        addProperty("customer_class", customer["customer_class"].asString)
        addProperty("billing_month", month(bill["billing_month"].asString))
        addProperty("issue_date", bill["issue_date"].asString)
        addProperty("due_date", bill["due_date"].asString)
        addProperty("cm", bill["cm"].asString)
        addProperty("dm", rupees(bill["current_charges"].asString))
        addProperty("current_charges", rupees(bill["current_charges"].asString))
        addProperty("previous_balance", rupees(bill["previous_balance"].asString))
        addProperty("due_amount", rupees(bill["due_amount"].asString))
        addProperty("lps", rupees(bill["lps"].asString))
        addProperty("after_due_amount", rupees(bill["after_due_amount"].asString))
        addProperty("prout_batch_number", reading.toInt())
        addProperty("bill_status", status)
        addProperty("is_paid", if (status == 1) 1 else 0)
        addProperty("daysleft", when (status) { 1 -> "Paid"; 2 -> "Due date passed"; else -> "$days days left" })
        addProperty("title", "Gas bill for ${month(bill["billing_month"].asString)}")
        addProperty("file_path", pdfUrl(bill))
    }
}

private fun StubServer.pdfUrl(bill: JsonObject) = "${baseUrl}bills/${bill["id"].asString}.pdf"

/** The bills list reply of MyBill and BillHistory: 12 months, newest first, and the years they span. */
private fun StubServer.billList(bills: List<JsonObject>, message: String) = ok(message,
    JsonArray().apply { bills.forEach { add(billJson(it)) } }).apply {
    addProperty("from_year", bills.first()["billing_month"].asString.take(4))
    addProperty("to_year", bills.last()["billing_month"].asString.take(4))
}

/** A one-page PDF, one text line each. */
private fun onePagePdf(lines: List<String>): ByteArray = pdf(listOf(lines.mapIndexed { i, l ->
    "BT /F1 12 Tf 50 ${790 - i * 20} Td (${pdfText(l)}) Tj ET"
}.joinToString("\n")))

/** A page that sends the browser on to [url] (a meta refresh), as the bank's page does. */
private fun redirectPage(url: String, text: String) = Reply(200,
    "<html><head><meta http-equiv=\"refresh\" content=\"0; url=$url\"></head><body>$text</body></html>".toByteArray(),
    "text/html")

/** Records a payment of [bill], which is paid from now on. */
private fun StubState.pay(bill: JsonObject, method: String, reference: String) {
    payments[bill["id"].asString] = JsonObject().apply {
        addProperty("method", method)
        addProperty("reference", reference)
        addProperty("amount", bill["due_amount"].asString)
        addProperty("paid_at", LocalDateTime.now().toString())
    }
    bill.addProperty("is_paid", 1)
    println("[payments] bill ${bill["id"].asString} paid by $method ($reference)")
}

/** The user [customerId] has [bill]'s customer number among their accounts. */
private fun StubState.owns(customerId: String, bill: JsonObject) = userById(customerId)?.getAsJsonArray("accounts")
    ?.any { it.asJsonObject["customer_number"].asString == numberOf(bill) } == true

/** Why [bill] cannot be paid by [customerId] now, or null when it can. */
private fun StubState.refusal(bill: JsonObject?, customerId: String) = when {
    bill == null -> "No such bill."
    !owns(customerId, bill) -> "This bill is not on your accounts."
    billStatus(bill) == 1 -> "This bill has already been paid."
    billStatus(bill) == 2 -> "The due date of this bill has passed."
    else -> null
}

fun StubServer.billRoutes() {
    // The latest 12 bills of the customer: the first is the current bill, all feed the chart.
    api["api/MyBill"] = { r ->
        val bills = billsOf(r)?.take(12)
        if (bills == null) fail(404, "No bills found for this customer number.") else billList(bills, "My bill")
    }

    // The same months as a history; message is the period shown over the list.
    api["api/BillHistory"] = { r ->
        val bills = billsOf(r)?.take(12)
        if (bills == null) fail(404, "No bills found for this customer number.")
        else billList(bills, "${month(bills.last()["billing_month"].asString)} to ${month(bills.first()["billing_month"].asString)}")
    }

    // One bill of the customer: bill_id, else (no id, or the text "null") the latest one.
    api["api/PayBill"] = { r ->
        val bills = billsOf(r)
        val id = r.field("bill_id").takeUnless { it.isEmpty() || it == "null" }
        val bill = if (id == null) bills?.first() else bills?.firstOrNull { it["id"].asString == id }
        if (bill == null) fail(404, "Bill not found.") else ok("Bill details", billJson(bill))
    }

    // The address of the latest bill's PDF.
    api["api/DownloadMyBill"] = { r ->
        val bill = billsOf(r)?.first()
        if (bill == null) fail(404, "No bill found for this customer number.")
        else ok("Bill", JsonObject().apply {
            addProperty("title", "Gas bill for ${month(bill["billing_month"].asString)}")
            addProperty("file_path", pdfUrl(bill))
        })
    }

    // Each bill's PDF, made from its data when asked for.
    state.customers.keys.flatMap { state.bills(it) }.forEach { bill ->
        pages["bills/${bill["id"].asString}.pdf"] = {
            val b = billJson(bill)
            val customer = state.customers.getValue(b["customer_number"].asString)
            Reply(200, onePagePdf(listOf(
                "Gas bill - ${b["billing_month"].asString}",
                "Customer: ${customer["name"].asString} (${b["customer_number"].asString})",
                "Address: ${customer["address"].asString}",
                "Meter: ${b["meter_number"].asString}, reading ${b["prout_batch_number"].asInt}, ${b["cm"].asString} units",
                "Issued: ${b["issue_date"].asString}   Due: ${b["due_date"].asString}",
                "Current charges: Rs. ${b["current_charges"].asString}",
                "Previous balance: Rs. ${b["previous_balance"].asString}",
                "Payable within due date: Rs. ${b["due_amount"].asString}",
                "Payable after due date: Rs. ${b["after_due_amount"].asString}",
                "Status: ${b["daysleft"].asString}"
            )), "application/pdf")
        }
    }

    // The bank's card checkout: settles a payable bill of the user's, then sends the browser back
    // with RC=00, or RC=01 when it refuses.
    pages["billing/checkout-bank"] = { r ->
        val bill = state.bill(r.field("bill_id"))
        val refusal = state.refusal(bill, r.field("customer_id"))
        if (refusal == null) state.pay(bill!!, "card", "CARD-" + (100000 + state.payments.size))
        redirectPage("${baseUrl}billing/checkout-result?RC=${if (refusal == null) "00" else "01"}&bill_id=${r.field("bill_id")}",
            refusal ?: "Payment received.")
    }
    pages["billing/checkout-result"] = { r ->
        Reply(200, "<html><body>${if (r.field("RC") == "00") "Payment successful" else "Payment refused"}</body></html>"
            .toByteArray(), "text/html")
    }

    // Opens an Easypaisa order for a payable bill of the user's.
    api["api/OrderSummary"] = { r ->
        val bill = state.bill(r.field("bill_id").takeUnless { it == "null" } ?: billsOf(r)?.first()?.get("id")?.asString.orEmpty())
        val refusal = state.refusal(bill, r.field("customer_id"))
        if (refusal != null) fail(409, refusal)
        else {
            val order = "EP" + (100001 + state.orders.size)
            state.orders[order] = JsonObject().apply {
                addProperty("bill_id", bill!!["id"].asString); addProperty("amount", bill["due_amount"].asString)
            }
            ok("Order summary", JsonObject().apply {
                add("order_summary", JsonObject().apply {
                    addProperty("order_number", order)
                    addProperty("amount", rupees(bill!!["due_amount"].asString))
                    addProperty("customer_number", state.numberOf(bill))
                    addProperty("store_name", "Gas bill payments")
                })
                add("instructions", JsonObject().apply {
                    addProperty("step_1", "Enter the mobile account number registered with Easypaisa.")
                    addProperty("step_2", "Tap Pay: the amount is taken from that mobile account.")
                    addProperty("step_3", "Keep the order number $order for your records.")
                })
            })
        }
    }

    // Pays an open order from the mobile account, which must exist and hold the amount.
    api["api/InitiateMATransaction"] = { r ->
        val order = state.orders[r.field("order_number")]
        val bill = order?.let { state.bill(it["bill_id"].asString) }
        val wallet = state.wallets[r.field("mobile_account_number").takeLast(10)]
        val refusal = if (order == null || order["bill_id"].asString != r.field("bill_id")) "Unknown order."
            else if (order.has("paid")) "This order has already been paid."
            else state.refusal(bill, r.field("customer_id"))
        when {
            refusal != null -> fail(409, refusal)
            wallet == null -> fail(404, "No Easypaisa mobile account is registered with this number.")
            wallet["balance"].asDouble < order!!["amount"].asDouble -> fail(402, "Insufficient balance in the mobile account.")
            else -> {
                wallet.addProperty("balance", wallet["balance"].asDouble - order["amount"].asDouble)
                order.addProperty("paid", true)
                val tx = "MA" + (500000 + state.payments.size)
                state.pay(bill!!, "easypaisa", tx)
                ok("Your payment of Rs. ${rupees(order["amount"].asString)} is received. Transaction $tx.",
                    JsonObject().apply { addProperty("transaction_id", tx) })
            }
        }
    }

    // The e-bill form's title, agreement and choices; the networks are those api/GetTelcos lists.
    api["api/e-form-fields"] = { _ -> ok("E-bill form", state.data("ebill").apply { add("telcos", state.telcos) }) }

    // An e-bill request for a known customer from an email verified by OTP; a CNIC update brings
    // the number and both sides' images.
    api["api/e-bill-form"] = { r ->
        val f = { name: String -> r.field(name).trim() }
        val email = f("email_address")
        val choices = state.data("ebill")
        fun listed(key: String, value: String) = choices[key].asJsonArray.any { it.asString == value }
        val cnic = f("updating_cnic_onbill") == "yes"
        val refusal = when {
            f("customernumber") !in state.customers -> "No gas account was found with customer number ${f("customernumber")}."
            f("fullname").isEmpty() -> "Please enter your full name."
            !email.equals(f("confirm_email_address"), true) -> "The email address and its confirmation do not match."
            !Regex("923\\d{9}").matches(f("mobilenumber")) -> "Please enter a valid mobile number."
            !listed("application_status", f("customer_type")) || !listed("you_wish_to_either", f("you_wish_to_register")) ||
                !state.knownTelco(f("mobile_network")) -> "Please fill in all the choices of the form."
            f("customer_type") == "Tenant" && (f("ownere_mail").isEmpty() || f("owner_contact").isEmpty()) ->
                "A tenant must give the owner's email address and mobile number."
            cnic && !Regex("\\d{13}").matches(f("cnic")) -> "Please enter your 13-digit CNIC number."
            cnic && listOf("user_cnic_front", "user_cnic_back").any { r.files[it]?.bytes?.isNotEmpty() != true } ->
                "Please attach both sides of your CNIC."
            f("customer_acknowledgement") != "1" -> "Please confirm that the information is correct."
            f("is_mobile_otp_verified") != "1" || state.verified[email] != "otp" -> "Please verify your email address with the OTP first."
            state.ebills.any { it["customernumber"].asString == f("customernumber") && it["email_address"].asString.equals(email, true) } ->
                "Customer number ${f("customernumber")} is already registered for e-bill at $email."
            else -> null
        }
        if (refusal != null) fail(422, refusal)
        else {
            state.verified.remove(email)
            state.ebills += JsonObject().apply {
                r.fields.forEach { (k, v) -> addProperty(k, v) }
                r.files.values.forEach { addProperty(it.name, "${it.filename} (${it.bytes.size} bytes)") }
            }
            println("[e-bill] ${f("customernumber")} -> $email")
            ok("Your e-bill registration is received. Bills of customer number ${f("customernumber")} will be sent to $email.")
        }
    }
}
