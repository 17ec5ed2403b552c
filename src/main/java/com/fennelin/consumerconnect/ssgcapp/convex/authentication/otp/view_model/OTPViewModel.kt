package com.fennelin.consumerconnect.ssgcapp.convex.authentication.otp.view_model

import android.app.Activity

import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseViewModel

/**
 * Adds no behaviour of its own; it redeclares the activity property and passes the same Activity
 * to BaseViewModel.
 */
class OTPViewModel(override var activity: Activity): BaseViewModel(activity)
