package com.fennelin.consumerconnect.ssgcapp.convex.helper

object ConstantsSSGC {

    /**
     * The backend every call goes to, ending in '/'. It is the system property ssgc.baseURL when
     * set (the start command and the tests point it at the stand-in server), else this machine.
     */
    val baseURL: String = System.getProperty("ssgc.baseURL") ?: "http://localhost:8089/"

    /** The app's own credentials for POST token; not a user's. */
    const val jwtEmail = "android-app@consumer.local"
    const val jwtPass = "app-secret-2024"
}
