/*
 * Holds three distinct integer codes for GPS, location and notification requests.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.authentication.helper

object AppUtils {

    const val GPS_REQUEST = 1001
    const val LOCATION_REQUEST = 1000
    const val NOTIFICATION_REQUEST = 1002
}
