/*
 * Runs a one-time-code screen: the user types four digits, a three-minute countdown with a
 * shrinking progress ring runs, and a resend button appears once the countdown ends. onCreate
 * reads the caller's arguments, and onViewCreated binds the views through initViews, wires the
 * observers, and either requests a code or starts the countdown. Filling the fourth box sends the
 * joined code through verifyOtp to OTPViewModel. The verifyOtp observer then routes by the "from"
 * argument to registration, password reset, an email update or a callback. The fields from, email,
 * mobile_number, counter, count and progressCount are shared by the listeners, the observers and
 * the Counter timer.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.authentication

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.LoginActivity
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.fragments.ForgotPasswordFragment
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.fragments.ResetPasswordFragment
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.otp.view_model.OTPViewModel
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.RegistrationActivity
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.fragments.RegistrationDetailFragment
import com.fennelin.consumerconnect.ssgcapp.convex.base_classes.BaseFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.helper.CustomProgressDialogue
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ErrorDialog
import com.fennelin.consumerconnect.ssgcapp.convex.helper.GenericViewModelFactory
import com.fennelin.consumerconnect.ssgcapp.convex.helper.MyUtils
import com.fennelin.consumerconnect.ssgcapp.convex.helper.OnClickListener

/**
 * Views are held in nullable fields that are set in initViews and later dereferenced with !!, so
 * initViews must run before any listener, observer or timer callback touches them.
 */
class OTPFragment : BaseFragment<OTPViewModel>() {

    private var tvTimer: AppCompatTextView? = null
    private var progressBar: ProgressBar? = null
    private var ly_progress: RelativeLayout? = null
    private var btnResentOtp: AppCompatTextView? = null
    private var tvNumberText: AppCompatTextView? = null
    private var ivBack: ImageView? = null
    private var etFirstNum: EditText? = null
    private var etSecondNum: EditText? = null
    private var etThirdNum: EditText? = null
    private var etFourthNum: EditText? = null
    private var onOtpVerified: OnOtpVerified? = null
    private var btnVerify: AppCompatTextView? = null
    private var btnSignup: AppCompatTextView? = null
    /**
     * The running countdown, replaced by each initCounter call and stopped before verifying, on
     * back and in onDestroy.
     */
    var counter: Counter? = null
    /**
     * Caller tag that picks both the "action" sent when requesting a code and the route taken
     * after a successful verification.
     */
    var from: String? = null
    var email: String? = null
    var telco: String? = null
    var mobile_number: String? = null
    /**
     * Yields the mobile number only when email is null or empty, so an email address always wins
     * on screen; with email "a@b" it is null even when a mobile number is set.
     */
    val mobilelNo: String? get() = mobile_number.takeIf { email.isNullOrEmpty() }
    /**
     * Seconds left, decremented once per tick; 180 matches the 180000 ms in timerTime.
     */
    var count = 180
    /**
     * Amount subtracted from 100 to get the ring's progress; grows during some phases of the
     * countdown.
     */
    var progressCount = 0
    /**
     * Set true in Counter.onFinish and false in initCounter.
     */
    var resendOTP: Boolean = false
    var timerTime: Long = 180000
    /**
     * Must be true together with from "UpdateEmail" for the email-update branches to run.
     */
    var isUpdateEmail: Boolean = false

    companion object {
        /**
         * Holds the last instance whose view was created; set in onViewCreated.
         */
        private var fragment: OTPFragment? = null
        /**
         * Returns a bare instance; arguments are attached outside this method.
         */
        fun newInstance(): OTPFragment {
            return OTPFragment()
        }
    }

    /**
     * ViewModelProvider calls the factory only when no OTPViewModel is stored for this fragment
     * yet, so the model built here is used only on first creation.
     */
    override fun createViewModel(): OTPViewModel {
        val model = OTPViewModel(requireActivity())
        return ViewModelProvider(this, GenericViewModelFactory(model)).get(OTPViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Reads the key "teclo" as written; a missing value becomes an empty string rather
            // than null.
            telco = if (arguments?.getString("teclo") != null)
                arguments?.getString("teclo")
            else
                ""
            from = arguments?.getString("from")
            email = arguments?.getString("email")
            mobile_number = arguments?.getString("mobile_number")
            // getBoolean with a default never returns null on a non-null Bundle; the !! only
            // removes the nullability added by the safe call.
            isUpdateEmail = arguments?.getBoolean("isUpdateEmail", false)!!
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.otp_register_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Record this instance in the companion field.
        fragment = this
        initViews(view)
        // Shows or hides the progress dialog as the view model reports loading.
        viewModel!!.loadingStatus.observe(viewLifecycleOwner, LoadingObserver())
        // With from null or empty the back arrow does nothing.
        ivBack!!.setOnClickListener {
            if (!from.isNullOrEmpty()) {
                // onFinish is called first to switch the UI into its resend state at once; cancel
                // then stops further ticks.
                if (counter != null) {
                    counter?.onFinish()
                    counter?.cancel()
                }
                // Case-sensitive: only exactly "Edit_Profile" closes the whole activity, and every
                // other source pops back one step.
                if (from.equals("Edit_Profile", ignoreCase = false))
                    activity?.finish()
                else
                    activity?.onBackPressed()
            }
        }

        // Focus chain for the four boxes: a filled box moves focus forward, a cleared box moves it
        // back; the first box keeps focus when cleared.
        etFirstNum!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (TextUtils.isEmpty(etFirstNum!!.text.toString())) {
                    etFirstNum!!.requestFocus()
                } else {
                    etSecondNum!!.requestFocus()
                }
            }
        })
        etSecondNum!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (TextUtils.isEmpty(etSecondNum!!.text.toString())) {
                    etFirstNum!!.requestFocus()
                } else {
                    etThirdNum!!.requestFocus()
                }
            }
        })
        etThirdNum!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (TextUtils.isEmpty(etThirdNum!!.text.toString())) {
                    etSecondNum!!.requestFocus()
                } else {
                    etFourthNum!!.requestFocus()
                }
            }
        })
        etFourthNum!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (TextUtils.isEmpty(etFourthNum!!.text.toString())) {
                    etThirdNum!!.requestFocus()
                } else if (isResumed && !TextUtils.isEmpty(etFirstNum?.text.toString()) && !TextUtils.isEmpty(etSecondNum?.text.toString()) && !TextUtils.isEmpty(etThirdNum?.text.toString()) && !TextUtils.isEmpty(etFourthNum?.text.toString())) {
                    // Only typing verifies: digits restored with the view after a rotation do not
                    // send the used code again. trim drops spaces and control characters
                    // (anything at or below ' ') around the joined digits.
                    verifyOtp(code.trim { it <= ' ' })
                }
            }

        })
        /**
         * Verify OTP response
         */
        viewModel?.verifyOtp?.observe(viewLifecycleOwner, Observer { model ->
            try {
                // Any verification response stops the countdown.
                if (counter != null) {
                    counter?.onFinish()
                    counter?.cancel()
                    Log.e("OTP_SCREEN", "verifyOtp Response")
                }
                // Success needs status true and code 200; anything else falls through to the error
                // dialog below with the server message.
                if (model.status == true) {
                    if (model.code != null && model.code == 200) {
                        // The cast assumes a RegistrationActivity host; a different host throws,
                        // and the catch shows that message in a dialog.
                        if (from.equals("REGISTER", ignoreCase = true)) {
                            val bundle = Bundle()
                            bundle.putString("email", email)
                            (activity as RegistrationActivity).addFragment(RegistrationDetailFragment.newInstance(), bundle)
                            return@Observer
                        } else if (from.equals("FORGOT_PASSWORD", ignoreCase = true)) {
                            val bundle = Bundle()
                            bundle.putString("email", email)
                            bundle.putString("from", "FORGOT_PASSWORD")
                            // The whole response is passed on as a JSON string so
                            // ResetPasswordFragment can read it from its arguments.
                            bundle.putString("model", Gson().toJson(model))
                            (activity as LoginActivity).addFragment(ResetPasswordFragment.newInstance(), bundle)
                            return@Observer
                        } else if (from.equals(
                                "UpdateEmail",
                                ignoreCase = true
                            ) && isUpdateEmail
                        ) {
                            // email and mobile_number must both be non-null here; a null throws at
                            // !! and is reported by the catch. The result arrives in the
                            // updateEmailModel observer.
                            val hashMap = hashMapOf<String, String>()
                            hashMap["email"] = email!!
                            hashMap["mobile_number"] = mobile_number!!
                            viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
                            viewModel?.UpdateUserEmail(hashMap)
                            return@Observer
                        } else if (from.equals("Edit_Profile", ignoreCase = true)) {
                            // Same request as the UpdateEmail branch, but the updateEmailModel
                            // observer handles its result differently.
                            val hashMap = hashMapOf<String, String>()
                            hashMap["email"] = email!!
                            hashMap["mobile_number"] = mobile_number!!
                            viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
                            viewModel?.UpdateUserEmail(hashMap)
                            return@Observer
                        } else if (from.equals("DOMESTIC", ignoreCase = true)) {
                            if (onOtpVerified != null) {
                                onOtpVerified!!.onOTPVerified(true)
                                activity?.onBackPressed()
                                return@Observer
                            }
                        }
                        // Success with an unmatched source ends here with no dialog and no
                        // navigation.
                        return@Observer
                    }
                }
                // Reached when status is not true or the code is not 200.
                ErrorDialog.showErrorDialog(requireActivity(), model.message)
            } catch (ex: Exception) {
                // Failures while routing, such as a wrong host cast or a null at !!, are shown as
                // an error dialog.
                ErrorDialog.showErrorDialog(requireActivity(), ex.message)
            }
        })
        /**Update Email Response**/
        viewModel?.updateEmailModel?.observe(viewLifecycleOwner, Observer { model ->
            try {
                // A null model counts as failure and goes to the error branch with a null message.
                if (model?.status == true) {
                    if (from.equals("UpdateEmail", ignoreCase = true) && isUpdateEmail) {
                        // Shows the server message; only when the user taps the dialog and the
                        // response carries an email does it open ForgotPasswordFragment inside
                        // LoginActivity.
                        ErrorDialog.showErrorDialog(requireActivity(),
                            model.message,
                            object : OnClickListener {
                                override fun onClick() {
                                    if (!model.data?.email.isNullOrEmpty()) {
                                        val bundle = Bundle()
                                        bundle.putString("email", email)
                                        bundle.putString("from", "UpdateEmail")
                                        bundle.putBoolean("isUpdateEmail", isUpdateEmail)
                                        (activity as LoginActivity).addFragment(ForgotPasswordFragment(), bundle)
                                        Log.d(
                                            "UPDATE_EMAIL",
                                            "OTP SCREEN" + " from " + from + " email " + email + " isUpdateEmail " + isUpdateEmail + " "
                                        )
                                    }
                                }
                            })
                    } else if (from.equals("Edit_Profile", ignoreCase = true)) {
                        // String.valueOf turns a null email into the text "null" rather than
                        // omitting the extra.
                        val intent = Intent(requireActivity(), MenuActivity::class.java)
                        intent.putExtra("email", java.lang.String.valueOf(email))
                        intent.putExtra("from", "Edit_Profile")
                        startActivity(intent)
                    }
                } else {
                    ErrorDialog.showErrorDialog(requireActivity(), model?.message)
                }
            } catch (e: Exception) {
                // Print the stack trace, then show the exception message to the user.
                e.printStackTrace()
                ErrorDialog.showErrorDialog(requireActivity(), e.message)
            }
        })
    }

    /**
     * Stops the countdown so it does not keep ticking after the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (counter != null) {
            counter?.onFinish()
            counter?.cancel()
            Log.e("OTP_SCREEN", "onDestroy")
        }
    }

    /**
     * Requests a fresh code; the result arrives in the oTP observer set up in initViews, which
     * restarts the countdown on success.
     */
    private fun getOTPApiCall() {
        val hashMap = hashMapOf<String, String>()
        // A null email is sent as the text "null", while a null mobile number is sent as an empty
        // string.
        hashMap["email"] = java.lang.String.valueOf(email)
        hashMap["mobile_number"] = mobile_number.orEmpty()
        // "REGISTER" and "OTP" both map to signup, and both email-change sources map to
        // updateEmail; any other source sends no action key.
        if (from.equals("REGISTER", ignoreCase = true)) {
            hashMap["action"] = "signup"
        } else if (from.equals("FORGOT_PASSWORD", ignoreCase = true)) {
            hashMap["action"] = "forgot-password"
        } else if (from.equals("OTP", ignoreCase = true)) {
            hashMap["action"] = "signup"
        } else if (from.equals("Edit_Profile", ignoreCase = true)) {
            hashMap["action"] = "updateEmail"
        } else if (from.equals("UpdateEmail", ignoreCase = true)) {
            hashMap["action"] = "updateEmail"
        }
        viewModel?.loadGetOtpEbill(hashMap)
    }

    /**
     * Restarts the countdown from a full three minutes: shows the ring, hides resend, and resets
     * count, progressCount and timerTime so each tick starts from the same state.
     */
    fun initCounter() {
        ly_progress!!.visibility = View.VISIBLE
        btnResentOtp!!.visibility = View.GONE
        count = 180
        progressCount = 0
        timerTime = 180000
        // Turns the ring -90 degrees about its own centre; fillAfter keeps that angle once the
        // animation ends.
        val anim = RotateAnimation(
            0.0f,
            -90.0f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        anim.fillAfter = true
        progressBar!!.startAnimation(anim)
        // Ticks once per 1000 ms; each tick updates the label and ring through Counter.onTick.
        counter = Counter(timerTime, 1000)
        resendOTP = false
        counter!!.start()
    }

    /**
     * Binds every view before any listener that reads them is attached, then decides whether to
     * request a code or only start the countdown.
     */
    private fun initViews(rootView: View) {
        ly_progress = rootView.findViewById(R.id.ly_progress)
        btnResentOtp = rootView.findViewById(R.id.btnResentOtp)
        tvNumberText = rootView.findViewById(R.id.tvNumberText)
        // Shows the mobile number when there is no email, otherwise the email.
        if (mobilelNo != null) {
            tvNumberText?.text = java.lang.String.valueOf(mobilelNo)
        } else {
            tvNumberText?.text = email
            Log.d("OTP_EMAIL", java.lang.String.valueOf(email))
        }
        progressBar = rootView.findViewById(R.id.progress_bar)
        tvTimer = rootView.findViewById(R.id.tv_timer)
        etFirstNum = rootView.findViewById(R.id.et_input_number_1)
        etSecondNum = rootView.findViewById(R.id.et_input_number_2)
        etThirdNum = rootView.findViewById(R.id.et_input_number_3)
        etFourthNum = rootView.findViewById(R.id.et_input_number_4)
        btnSignup = rootView.findViewById(R.id.btnSignup)
        btnSignup?.setOnClickListener {
            // Guards against repeated taps before leaving the screen.
            MyUtils.restrictMultiButtonClicks(btnSignup!!)
            activity?.onBackPressed()
        }
        ivBack = rootView.findViewById(R.id.ivBack)
        btnVerify = rootView.findViewById(R.id.btnVerify)
        // Hidden, so verification normally starts from the fourth box's text watcher.
        btnVerify?.visibility = View.GONE
        btnVerify?.setOnClickListener {
            if (!TextUtils.isEmpty(etFirstNum?.text.toString()) && !TextUtils.isEmpty(etSecondNum?.text.toString()) && !TextUtils.isEmpty(etThirdNum?.text.toString()) && !TextUtils.isEmpty(
                    etFourthNum?.text.toString()
                )
            ) {
                verifyOtp(code.trim { it <= ' ' })
            }
        }
        // Resend requests a new code; the countdown restarts only when that request succeeds.
        btnResentOtp?.setOnClickListener {
            MyUtils.restrictMultiButtonClicks(btnResentOtp!!)
            getOTPApiCall()
        }
        // Status true with a code other than 200 does nothing, and exceptions here are swallowed
        // without a message.
        viewModel?.oTP?.observe(viewLifecycleOwner, Observer { model ->
            try {
                if (model.status == true) {
                    if (model.code != null && model.code == 200) {
                        initCounter()
                        Toast.makeText(activity, "OTP sent successfully!", Toast.LENGTH_LONG)
                            .show()
                    }
                } else {
                    ErrorDialog.showErrorDialog(requireActivity(), model.message)
                }
            } catch (ex: Exception) {
            }
        })
        // Case-sensitive: exactly "Edit_Profile" requests a code now and hides the sign-up button;
        // any other non-empty source only starts the countdown. An empty source starts neither.
        if (!from.isNullOrEmpty()) {
            if (from.equals("Edit_Profile", ignoreCase = false)) {
                getOTPApiCall()
                btnSignup?.visibility = View.GONE
            } else if (from.equals("UpdateEmail", ignoreCase = false)) {
                initCounter()
            } else {
                initCounter()
            }
        }

    }

    /**
     * Joins the four boxes in order, e.g. "1","2","3","4" gives "1234"; an empty box simply
     * contributes nothing.
     */
    val code: String
        get() {
            val sb = StringBuilder()
            sb.append(etFirstNum!!.text.toString()).append(etSecondNum!!.text.toString())
                .append(etThirdNum!!.text.toString()).append(etFourthNum!!.text.toString())
            return sb.toString()
        }

    /**
     * Stopping the timer first also shows the resend button, since onFinish runs before cancel.
     */
    private fun verifyOtp(code: String) {
        if (counter != null) {
            counter?.onFinish()
            counter?.cancel()
        }
        val hashMap = hashMapOf<String, String>()
        hashMap["email"] = java.lang.String.valueOf(email)
        // A missing mobile number is sent as an empty string.
        hashMap["mobile_number"] = mobile_number.orEmpty()
        hashMap["otp"] = code
        viewModel?.verifyOTPEbill(hashMap)
        // The response is handled by the verifyOtp observer set in onViewCreated.
        viewModel?.loadingStatus?.observe(viewLifecycleOwner, LoadingObserver())
    }

    /**
     * Needed only for the "DOMESTIC" route, which reports success through this listener.
     */
    fun setOnOtpVerified(onOtpVerified: OnOtpVerified?) {
        this.onOtpVerified = onOtpVerified
    }

    /**
     * Ignores null values and creates the shared progress dialog on the first non-null one; show
     * and dismiss only run when the dialog is not already in that state.
     */
    private inner class LoadingObserver : Observer<Boolean?> {
        override fun onChanged(isLoading: Boolean?) {
            if (isLoading == null) return
            if (progress == null)
                progress = CustomProgressDialogue(requireActivity())
            if (isLoading) {
                if (progress != null && !progress!!.isShowing)
                    progress!!.show()
            } else {
                if (progress != null && progress!!.isShowing)
                    progress!!.dismiss()
            }
        }
    }

    /**
     * Callback used after a successful "DOMESTIC" verification, always with true.
     */
    interface OnOtpVerified {
        fun onOTPVerified(isVerifyOtp: Boolean)
    }

    /**
     * Inner, so each tick can update the fragment's fields and views directly.
     */
    inner class Counter(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {
        override fun onTick(millisUntilFinished: Long) {
            // Decremented before formatting, so the first tick shows 02:59 rather than 03:00.
            --count
            var min: Int // CountTime (Minutes part)
            var sec: Int // CountTime (Seconds part)
            // Splits seconds into minutes and seconds, e.g. count 150 gives min 2 and sec 30.
            min = count % 3600 / 60
            sec = count % 60
            val timeLeft = String.format("%02d:%02d", min, sec)
            tvTimer!!.text = timeLeft
            // min equal to 2 and sec beside interval(30sec,60sec)
            if (min == 2 && sec in 31..60 && progressCount <= 25) {
                // Math.round(1f) is 1.
                progressCount += Math.round(1f)
            }
            // min equal to 2 and sec beside interval(0sec,30sec)
            else if (min == 2 && sec in 1..30) {
                // Math.round(0.1f) is 0, so this branch leaves progressCount unchanged; the same
                // holds for the other 0.1f branches.
                progressCount += Math.round(0.1f)
            }
            // min equal to 1 and sec beside interval(30sec,60sec)
            else if (min == 1 && sec in 31..60 && progressCount <= 50) {
                progressCount += Math.round(1f)
            }
            // min equal to 1 and sec beside interval(0sec,30sec)
            else if (min == 1 && sec in 1..30) {
                progressCount += Math.round(0.1f)
            }
            // min equal to 0 and sec beside interval(30sec,60sec)
            else if (min == 0 && sec in 31..60 && progressCount <= 75) {
                progressCount += Math.round(1f)
            }
            // min equal to 0 and sec beside interval(24sec,35sec)
            else if (min == 0 && sec in 24..35) {
                progressCount += Math.round(0.1f)
            } else if (min == 0 && sec in 1..24) {
                progressCount += Math.round(1f)
            }
            // Inverts the count so the ring shrinks, e.g. progressCount 26 shows 74.
            var finalProgress = 100 - progressCount
            Log.d(
                "OTP_TIMER_PROGRESS",
                "minutes: $min seconds: $sec progressCount: $progressCount finalProgress: $finalProgress"
            )
            progressBar!!.progress = finalProgress
        }

        /**
         * Also called directly before cancel elsewhere, so this resend state can appear before the
         * time runs out.
         */
        override fun onFinish() {
            resendOTP = true
            progressBar!!.progress = 0
            ly_progress!!.visibility = View.GONE
            btnResentOtp!!.visibility = View.VISIBLE
        }
    }
}
