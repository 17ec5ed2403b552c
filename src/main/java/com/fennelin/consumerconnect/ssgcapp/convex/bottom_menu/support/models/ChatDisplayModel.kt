package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.support.models

/**
 * One row of the chat list. type is "send" for messages made here, "receive" for fetched ones;
 * from ("app" or "support") picks the row layout. status is always 1 and not read.
 */
class ChatDisplayModel(
    val message: String?,
    val image: String?,
    val time: String?,
    val date: String?,
    val from: String?,
    val status: Int,
    val type: String
)
