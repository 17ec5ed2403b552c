/*
 * Runs the registration flow inside R.id.container_registration, starting with
 * PhoneNumberRegisterFragment. addFragment shows a fragment as one back-stack entry named after
 * its class. If that entry already exists, it pops back to it; if not, it adds a new entry with
 * animations. Back on the phone-number or detail screen closes the activity instead of popping.
 * mFinish is a separate two-press exit check that uses the time stored in mBackPressed.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.fragments.LoginFragment
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.fragments.PhoneNumberRegisterFragment
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.registration.fragments.RegistrationDetailFragment

class RegistrationActivity : AppCompatActivity() {


    /**
     * Set to the last fragment passed to addFragment, even when that instance is dropped because
     * an existing entry was popped to instead.
     */
    var fragment: Fragment? = null
    /**
     * Time of the previous mFinish call in milliseconds; it starts at 0, so the first call only
     * shows the toast.
     */
    private var mBackPressed: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.registration_activity)
        // Each path starts on a new PhoneNumberRegisterFragment with empty arguments; a recreation
        // keeps the restored back stack and starts over only when it is empty.
        if (savedInstanceState == null) {
            if (intent.extras != null) {
                addFragment(PhoneNumberRegisterFragment.newInstance(), Bundle())
            } else {
                addFragment(PhoneNumberRegisterFragment.newInstance(), Bundle())
            }
        }else if (supportFragmentManager.backStackEntryCount == 0) {
            addFragment(PhoneNumberRegisterFragment.newInstance(), Bundle())
        }
    }


    fun addFragment(selectedFragment: Fragment, bundle: Bundle?) {
        try {
            fragment = selectedFragment
            // The class name is both the tag and the back-stack name, so each fragment class has
            // at most one entry.
            val backStateName = selectedFragment.javaClass.name
            selectedFragment.arguments = bundle
            val manager = supportFragmentManager
            // With flags 0, this pops every entry above the named one and leaves that entry on
            // top. It returns true when the name was found, and then the existing fragment is
            // reused and no new one is added.
            val fragmentPopped = manager.popBackStackImmediate(backStateName, 0)
            if (!selectedFragment.isAdded) { // fragment not added yet, create it.
                if (!fragmentPopped ) {
                    val ft1 = manager.beginTransaction()
                    //TRANSITION ANIMATION

                    if (selectedFragment is LoginFragment) {
                        // The four ids are enter, exit, pop-enter and pop-exit, so LoginFragment
                        // also animates when it is popped.
                        ft1.setCustomAnimations(
                            R.anim.slide_in_right_f,
                            R.anim.slide_out_left_f,
                            R.anim.slide_out_left_f,
                            R.anim.slide_out_right_f
                        )
                    } else {
                        // The two-argument form sets no pop animations, so these fragments leave
                        // the back stack without animating.
                        ft1.setCustomAnimations(
                            R.anim.slide_in_up,
                            R.anim.slide_out_up
                        )
                    }

                    ft1.add(R.id.container_registration, selectedFragment, backStateName)
                    ft1.addToBackStack(backStateName)
                    ft1.commit()
                }
            }
        } catch (e: IllegalStateException) {
            finish()
        }

    }

    override fun onBackPressed() {
        // Returns the fragment most recently added to the container, which is the top of this back
        // stack.
        val f = supportFragmentManager.findFragmentById(R.id.container_registration)

        if (f is PhoneNumberRegisterFragment || f is RegistrationDetailFragment) {
            finish()
        } else {
            super.onBackPressed()
        }
    }

    fun mFinish() {
        try {
            // Example: a press at 1000 ms and another at 2500 ms gives 3000 > 2500, so the
            // activity finishes; a second press at 3500 ms shows the toast again.
            if (mBackPressed + TIME_INTERVAL > System.currentTimeMillis()) {
                finish()
            } else {

                Toast.makeText(
                    this,
                    "Please click BACK again to exit",
                    Toast.LENGTH_SHORT
                ).show()
            }
            // Updated in both branches, so every press starts a new two-second window.
            mBackPressed = System.currentTimeMillis()
        }catch (e:Exception){

        }


    }


    companion object {
        private const val TIME_INTERVAL = 2000
    }
}
