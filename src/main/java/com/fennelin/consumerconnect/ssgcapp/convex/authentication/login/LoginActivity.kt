/*
 * Hosts the login flow in one container. On first creation it shows either the login screen or,
 * when started with "from" set to Edit_Profile, the OTP screen with the passed details.
 * addFragment uses each fragment's class name as its tag and back-stack name, so showing a class
 * already on the stack pops back to it instead of stacking a copy. Back handling depends on which
 * fragment is on top and how deep the stack is, and the login screen needs two presses to exit.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.authentication.login

import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.OTPFragment
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.fragments.LoginFragment

class LoginActivity : AppCompatActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)

        // Each branch routes the same way. Only a first launch with extras also forwards
        // mobile_number. A recreation keeps the restored back stack and routes only when it is empty.
        if (savedInstanceState == null) {
            if (intent.extras != null) {
                // A non-empty "from" other than Edit_Profile adds no fragment and leaves the
                // container empty.
                if (!intent.getStringExtra("from").isNullOrEmpty()) {
                    if (intent.getStringExtra("from").toString() == "Edit_Profile") {
                        val bundle = Bundle()
                        val email = intent.getStringExtra("email")
                        val mobile_number = intent.getStringExtra("mobile_number")

                        // toString() on a missing extra stores the text "null", not a null value.
                        bundle.putString("email", email.toString())
                        bundle.putString("mobile_number", mobile_number.toString())
                        bundle.putString("from", "Edit_Profile")
                        addFragment(OTPFragment(), bundle)
                    }
                } else {
                    addFragment(LoginFragment.newInstance(), Bundle())
                }
            } else {
                if (!intent.getStringExtra("from").isNullOrEmpty()) {
                    if (intent.getStringExtra("from").toString() == "Edit_Profile") {
                        val bundle = Bundle()
                        bundle.putString("email", intent.getStringExtra("email").toString())
                        bundle.putString("from", "Edit_Profile")
                        addFragment(OTPFragment(), bundle)
                    }
                } else {
                    addFragment(LoginFragment.newInstance(), Bundle())
                }
            }
        } else if (supportFragmentManager.backStackEntryCount == 0) {
            if (!intent.getStringExtra("from").isNullOrEmpty()) {
                if (intent.getStringExtra("from").toString() == "Edit_Profile") {
                    val bundle = Bundle()
                    bundle.putString("email", intent.getStringExtra("email").toString())
                    bundle.putString("from", "Edit_Profile")
                    addFragment(OTPFragment(), bundle)
                }
            } else {
                addFragment(LoginFragment.newInstance(), Bundle())
            }
        }
    }


    fun addFragment(selectedFragment: Fragment, bundle: Bundle?) {
        try {
            val backStateName = selectedFragment.javaClass.name
            selectedFragment.arguments = bundle
            val manager: FragmentManager = supportFragmentManager
            // Flag 0 pops every entry above the named one and keeps that entry. For example, with
            // [LoginFragment, OTPFragment] on the stack, adding a LoginFragment pops the OTP
            // screen and returns true, and the new instance and its bundle are dropped.
            val fragmentPopped = manager.popBackStackImmediate(backStateName, 0)
            // Guards against a caller passing an instance that is already attached.
            if (selectedFragment.isAdded) {
                return
            }
            if (!fragmentPopped) { //fragment not in back stack, create it.
                val ft = manager.beginTransaction()
                // The four-argument form also animates popping. The two-argument form leaves the
                // pop animations unset, so popping the OTP screen does not animate.
                if (selectedFragment is LoginFragment) {
                    ft.setCustomAnimations(
                        R.anim.slide_in_right_f,
                        R.anim.slide_out_left_f,
                        R.anim.slide_out_left_f,
                        R.anim.slide_out_right_f
                    )
                } else {
                    ft.setCustomAnimations(
                        R.anim.slide_in_up,
                        R.anim.slide_out_up
                    )
                }
                ft.add(R.id.container_login, selectedFragment, backStateName)
                ft.addToBackStack(backStateName)
                ft.commit()
            }
        } catch (e: IllegalStateException) {
            finish()
        }
    }

    companion object {
        /**
         * Milliseconds, compared against System.currentTimeMillis().
         */
        private const val TIME_INTERVAL = 2000
    }

    /**
     * Time of the last BACK press on the login screen. It starts at 0, so the first press always
     * shows the toast.
     */
    private var mBackPressed: Long = 0

    override fun onBackPressed() {
        val f: Fragment? = supportFragmentManager.findFragmentById(R.id.container_login)
        // The double-press exit applies only while the login screen is on top. Other fragments pop
        // normally, except the only one left (the OTP screen opened for a profile edit), which
        // closes the activity.
        if (f is LoginFragment) {
            mFinish()
        } else if (supportFragmentManager.backStackEntryCount <= 1) {
            finish()
        } else {
            super.onBackPressed()

        }
    }

    // Exits only when BACK is pressed twice within TIME_INTERVAL
    fun mFinish() {
        try {
            if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                finish()
            } else {
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()
            }
            // Updated on both paths. For example, presses at T and T+2500 ms each only show the
            // toast, and a third press at T+3000 ms exits because it falls within 2000 ms of the
            // second.
            mBackPressed = System.currentTimeMillis()
        } catch (e: Exception) {

        }
    }
}
