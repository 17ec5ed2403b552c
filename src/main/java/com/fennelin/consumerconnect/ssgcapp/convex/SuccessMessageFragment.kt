/*
 * Shows a full-screen result message whose logo, title, heading and description arrive as Bundle
 * arguments. The companion helpers pack these four values under fixed keys and hand a new instance
 * to the hosting activity, and onCreate reads the same keys back. onViewCreated binds the views
 * and fills them. It then decides the screen's behaviour by comparing the heading, ignoring case,
 * against the payment success and payment failure string resources.
 */
package com.fennelin.consumerconnect.ssgcapp.convex

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.authentication.login.LoginActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.HomeFragment

class SuccessMessageFragment : Fragment() {
    
    var ivSuccessLogo: ImageView?=null
    var tvTitle: AppCompatTextView?=null
    var tvHeading: AppCompatTextView?=null
    var tvDesc: AppCompatTextView?=null
    var btnContinue: Button?=null
    var title: String? = null
    var heading: String? = null
    var desc: String? = null
    var image: Int? = null

    companion object {
        fun newInstance(): SuccessMessageFragment {
            return SuccessMessageFragment()
        }

        /**
         * Context must really be a MenuActivity or the cast throws, and a null icon makes the !!
         * throw before anything is added.
         */
        fun showSuccessMenu(
            context: Context,
            icon: Int?,
            title: String?,
            heading: String?,
            desc: String?
            ){
            val args = Bundle()
            args.putString("Title",title)
            args.putString("Heading",heading)
            args.putString("Desc",desc)
            args.putInt("IMAGE",icon!!)
            (context as MenuActivity).addFragment(newInstance(),args)
        }

        /**
         * Uses the same keys as showSuccessMenu but casts to LoginActivity, so callers must pick
         * the helper that matches their host.
         */
        fun showSuccessLogin(
            context: Context,
            icon: Int?,
            title: String?,
            heading: String?,
            desc: String?
        ){
            val args = Bundle()
            args.putString("Title",title)
            args.putString("Heading",heading)
            args.putString("Desc",desc)
            args.putInt("IMAGE",icon!!)
            (context as LoginActivity).addFragment(newInstance(),args)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            title = arguments?.getString("Title")
            heading = arguments?.getString("Heading")
            desc = arguments?.getString("Desc")
            // getInt yields 0 when "IMAGE" is absent, so image is null only when no arguments were
            // set at all.
            image = arguments?.getInt("IMAGE")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.success_message_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews(view)

        // Concatenating with "" turns a null value into the visible text "null" instead of
        // throwing.
        tvTitle!!.text = "" + title
        tvHeading!!.text = "" + heading
        tvDesc!!.text = ""+desc
        ivSuccessLogo!!.setImageResource(image!!)

        // A success heading hides the button and relaunches the activity 3000 ms later with its
        // own intent. A failure heading shows the button relabelled "TRY AGAIN". Any other heading
        // keeps the layout's default visibility and label.
        if (heading.equals(activity?.resources?.getString(R.string.payment_success_heading),true)){
            btnContinue!!.visibility = View.GONE
            // Restart the hosting activity with the "switchAccount" marker after a short delay
            Handler().postDelayed({
                val intent = activity?.intent
                intent?.putExtra("from", "switchAccount")
                activity?.finish()
                // Once the user has left this screen the fragment is detached and nothing restarts.
                activity?.startActivity(intent)
            },3000)
        } else if (heading.equals(activity?.resources?.getString(R.string.payment_unsuccess_heading),true)){
            btnContinue!!.visibility = View.VISIBLE
            btnContinue!!.text = "TRY AGAIN"
        }


        // The order of checks sets the routing. A "Recover Password" title always goes to
        // LoginActivity, whatever the heading. A success heading backs out of MenuActivity.
        // Everything else, including the failure case, replaces this screen with HomeFragment.
        btnContinue!!.setOnClickListener {
            val bundle = Bundle()
            if (title.equals("Recover Password",true)){
                val i = Intent(activity,LoginActivity::class.java)
                activity?.finish()
                startActivity(i)
            } else if (heading.equals(activity?.resources?.getString(R.string.payment_success_heading),true)) {
                (activity as MenuActivity).onBackPressed()
            } else {
                (activity as MenuActivity).addFragment(HomeFragment.newInstance(), bundle)
            }
        }

        }

    /**
     * Must run before the text and image assignments in onViewCreated, since those use !! on these
     * fields.
     */
    private fun initViews(view: View?) {
        ivSuccessLogo = view?.findViewById(R.id.ivSuccessLogo)
        tvTitle = view?.findViewById(R.id.tvTitle)
        tvHeading = view?.findViewById(R.id.tvHeading)
        tvDesc = view?.findViewById(R.id.tvDesc)
        btnContinue = view?.findViewById(R.id.btnContinue)
    }

}
