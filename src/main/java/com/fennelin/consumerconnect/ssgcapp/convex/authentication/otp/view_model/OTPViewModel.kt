package com.fennelin.consumerconnect.ssgcapp.convex.authentication.otp.view_model

import android.app.Activity

import com.fennelin.consumerconnect.ssgcapp.convex.api_connection.SingleLiveEvent
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel

/**
 * The activity is handed straight to BaseViewModel. Its replies are one-off events, so a view
 * restored after a rotation does not act on the last one again.
 */
class OTPViewModel(override var activity: Activity): BaseViewModel(activity) {
    init { oTP = SingleLiveEvent(); verifyOtp = SingleLiveEvent(); updateEmailModel = SingleLiveEvent() }
}
