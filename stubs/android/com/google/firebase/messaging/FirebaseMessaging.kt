// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: the push service (Google Play services and
// Google's servers) cannot be reached here, so the device's registration token is made on the device.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    /**
     * This device's registration token: a random id made once per process. Tests may put a failed
     * task here, as a device without Play services or network gets.
     */
    var token: Task<String> = Tasks.forResult(UUID.randomUUID().toString())

    companion object {
        private val shared by lazy { FirebaseMessaging() }

        @JvmStatic
        fun getInstance() = shared
    }
}
