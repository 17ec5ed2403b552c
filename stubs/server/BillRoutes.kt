// Stand-in for the app's backend: the routes of bills, payments, bill PDFs and e-bill.
package stubs.server

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime

/** The customer's bills, newest first. */
fun StubState.bills(customerNumber: String): List<JsonObject> =
    customers[customerNumber]?.getAsJsonArray("bills")?.map { it.asJsonObject }
        ?.sortedByDescending { it["issue_date"].asString }.orEmpty()

fun StubState.bill(billId: String): JsonObject? =
    customers.values.flatMap { it.getAsJsonArray("bills") ?: JsonArray() }.map { it.asJsonObject }
        .firstOrNull { it["bill_id"].asString == billId }

/** 1 paid (seeded as paid or paid here), 2 past its due date, 0 payable. */
fun StubState.billStatus(bill: JsonObject): Int = when {
    bill["is_paid"]?.asInt == 1 || payments.containsKey(bill["bill_id"].asString) -> 1
    LocalDate.parse(bill["due_date"].asString).isBefore(LocalDate.now()) -> 2
    else -> 0
}

/** An amount as the app shows it: whole rupees with thousands separators. */
private fun rupees(n: Int) = "%,d".format(n)

/** The customer number is known to the server and has bills. */
private fun StubServer.billsOf(r: Request): List<JsonObject>? =
    r.field("customer_number").let { if (it in state.customers) state.bills(it) else null }?.takeIf { it.isNotEmpty() }

/** A bill as the app's bill models read it (MyBillModel.Datum, BillPaymentModel.Data). */
private fun StubServer.billJson(bill: JsonObject): JsonObject {
    val customer = state.customers.getValue(bill["customer_number"].asString)
    val due = bill["due_amount"].asInt
    val lps = bill["lps"].asInt
    val status = state.billStatus(bill)
    val days = LocalDate.now().until(LocalDate.parse(bill["due_date"].asString)).days
    return JsonObject().apply {
        addProperty("bill_id", bill["bill_id"].asString)
        addProperty("customer_number", bill["customer_number"].asString)
        addProperty("meter_number", customer["meter_number"].asString)
        addProperty("customer_class", customer["customer_class"].asString)
        addProperty("billing_month", bill["billing_month"].asString)
        addProperty("issue_date", bill["issue_date"].asString)
        addProperty("due_date", bill["due_date"].asString)
        addProperty("cm", bill["units"].asString)
        addProperty("dm", rupees(bill["current_charges"].asInt))
        addProperty("current_charges", rupees(bill["current_charges"].asInt))
        addProperty("previous_balance", rupees(bill["previous_balance"].asInt))
        addProperty("due_amount", rupees(due))
        addProperty("lps", rupees(lps))
        addProperty("after_due_amount", rupees(due + lps))
        addProperty("prout_batch_number", bill["meter_reading"].asInt)
        addProperty("bill_status", status)
        addProperty("is_paid", if (status == 1) 1 else 0)
        addProperty("daysleft", when (status) { 1 -> "Paid"; 2 -> "Due date passed"; else -> "$days days left" })
        addProperty("title", "Gas bill for ${bill["billing_month"].asString}")
        addProperty("file_path", pdfUrl(bill))
    }
}

private fun StubServer.pdfUrl(bill: JsonObject) = "${baseUrl}bills/${bill["bill_id"].asString}.pdf"

/** The bills list reply of MyBill and BillHistory: 12 months, newest first, and the years they span. */
private fun StubServer.billList(bills: List<JsonObject>, message: String) = ok(message,
    JsonArray().apply { bills.take(12).forEach { add(billJson(it)) } }).apply {
    addProperty("from_year", bills.first()["issue_date"].asString.take(4))
    addProperty("to_year", bills.take(12).last()["issue_date"].asString.take(4))
}

/** A one-page PDF (Helvetica, one text line each) made by hand. */
fun pdf(lines: List<String>): ByteArray {
    val text = lines.mapIndexed { i, l ->
        "BT /F1 12 Tf 50 ${790 - i * 20} Td (${l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")}) Tj ET"
    }.joinToString("\n")
    val objects = listOf(
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
        "<< /Length ${text.length} >>\nstream\n$text\nendstream"
    )
    val out = StringBuilder("%PDF-1.4\n")
    val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
    val xref = out.length
    out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
    offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
    out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
    return out.toString().toByteArray(Charsets.ISO_8859_1)
}

/** A page that sends the browser on to [url] (a meta refresh), as the bank's page does. */
private fun redirectPage(url: String, text: String) = Reply(200,
    "<html><head><meta http-equiv=\"refresh\" content=\"0; url=$url\"></head><body>$text</body></html>".toByteArray(),
    "text/html")

/** Records a payment of [bill] and returns it. */
private fun StubState.pay(bill: JsonObject, method: String, reference: String) = JsonObject().apply {
    addProperty("bill_id", bill["bill_id"].asString)
    addProperty("method", method)
    addProperty("reference", reference)
    addProperty("amount", bill["due_amount"].asInt)
    addProperty("paid_at", LocalDateTime.now().toString())
    payments[bill["bill_id"].asString] = this
    println("[payments] ${bill["bill_id"].asString} paid by $method ($reference)")
}

/** The user [customerId] has [bill]'s customer number among their accounts. */
private fun StubState.owns(customerId: String, bill: JsonObject) = userById(customerId)?.getAsJsonArray("accounts")
    ?.any { it.asJsonObject["customer_number"].asString == bill["customer_number"].asString } == true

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
        val bills = billsOf(r)
        if (bills == null) fail(404, "No bills found for this customer number.") else billList(bills, "My bill")
    }

    // The same months as a history; message is the period shown over the list.
    api["api/BillHistory"] = { r ->
        val bills = billsOf(r)?.take(12)
        if (bills == null) fail(404, "No bills found for this customer number.")
        else billList(bills, "${bills.last()["billing_month"].asString} to ${bills.first()["billing_month"].asString}")
    }

    // One bill of the customer: bill_id, else (no id, or the text "null") the latest one.
    api["api/PayBill"] = { r ->
        val bills = billsOf(r)
        val id = r.field("bill_id").takeUnless { it.isEmpty() || it == "null" }
        val bill = if (id == null) bills?.first() else bills?.firstOrNull { it["bill_id"].asString == id }
        if (bill == null) fail(404, "Bill not found.") else ok("Bill details", billJson(bill))
    }

    // The address of the latest bill's PDF.
    api["api/DownloadMyBill"] = { r ->
        val bill = billsOf(r)?.first()
        if (bill == null) fail(404, "No bill found for this customer number.")
        else ok("Bill", JsonObject().apply {
            addProperty("title", "Gas bill for ${bill["billing_month"].asString}")
            addProperty("file_path", pdfUrl(bill))
        })
    }

    // Each bill's PDF, made from its data when asked for.
    state.customers.values.flatMap { it.getAsJsonArray("bills") ?: JsonArray() }.map { it.asJsonObject }.forEach { bill ->
        pages["bills/${bill["bill_id"].asString}.pdf"] = {
            val b = billJson(bill)
            val customer = state.customers.getValue(bill["customer_number"].asString)
            Reply(200, pdf(listOf(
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
        val bill = state.bill(r.field("bill_id").takeUnless { it == "null" } ?: billsOf(r)?.first()?.get("bill_id")?.asString.orEmpty())
        val refusal = state.refusal(bill, r.field("customer_id"))
        if (refusal != null) fail(409, refusal)
        else {
            val order = "EP" + (100001 + state.orders.size)
            state.orders[order] = JsonObject().apply {
                addProperty("bill_id", bill!!["bill_id"].asString); addProperty("amount", bill["due_amount"].asInt)
            }
            ok("Order summary", JsonObject().apply {
                add("order_summary", JsonObject().apply {
                    addProperty("order_number", order)
                    addProperty("amount", rupees(bill!!["due_amount"].asInt))
                    addProperty("customer_number", bill["customer_number"].asString)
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
            wallet["balance"].asInt < order!!["amount"].asInt -> fail(402, "Insufficient balance in the mobile account.")
            else -> {
                wallet.addProperty("balance", wallet["balance"].asInt - order["amount"].asInt)
                order.addProperty("paid", true)
                val tx = "MA" + (500000 + state.payments.size)
                state.pay(bill!!, "easypaisa", tx)
                ok("Your payment of Rs. ${rupees(order["amount"].asInt)} is received. Transaction $tx.",
                    JsonObject().apply { addProperty("transaction_id", tx) })
            }
        }
    }
}
