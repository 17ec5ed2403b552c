/*
 * Shows one feed entry full screen. newInstance stores the image link, description and title in
 * the fragment's arguments, onCreate copies them into fields, and onCreateView binds them to the
 * image, title and detail views. The back arrow hands control to the activity's back handling.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment

import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.helper.ImageLoadUtil

// Argument keys for the fragment's bundle
private const val ImageLink = "ImageLink"
/**
 * FeedFragment writes these same key strings as literals into its own bundle, so the two sets of
 * keys must be kept in step by hand.
 */
private const val Description = "Description"
private const val Title = "Title"

/**
 * A simple [Fragment] subclass.
 * Use the [FeedDetailsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class FeedDetailsFragment : Fragment() {
    private var imageLink: String? = null
    private var description: String? = null
    private var title: String? = null

    var txtFeedTitle: AppCompatTextView? = null
    var txtFeedDetail: AppCompatTextView? = null
    var imgFeedDetail: ImageView? = null
    var ivBack: ImageView? = null


    /**
     * A missing arguments bundle or key leaves the matching field null; the title and description
     * then show as empty text and no image is loaded.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            imageLink = it.getString(ImageLink)
            description = it.getString(Description)
            title = it.getString(Title)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_feed_details, container, false)

        imgFeedDetail = view.findViewById(R.id.imgFeedDetail)
        txtFeedTitle = view.findViewById(R.id.txtFeedTitle)
        txtFeedDetail = view.findViewById(R.id.txtFeedDetail)
        ivBack = view.findViewById(R.id.ivBack)

        imageLink?.let { ImageLoadUtil.loadImageNotFit(it, imgFeedDetail) }
        txtFeedTitle?.text = title
        txtFeedDetail?.text = description
        // The layout must contain a view with id ivBack, or this line throws when the view is
        // created.
        ivBack!!.setOnClickListener{
            activity?.onBackPressed()
        }

        return view
    }

    companion object {

        /**
         * All three values are non-null parameters, so FeedFragment substitutes an empty string
         * for a missing description before calling this.
         */
        @JvmStatic
        fun newInstance(imageLink: String, description: String, title: String) =
            FeedDetailsFragment().apply {
                arguments = Bundle().apply {
                    putString(ImageLink, imageLink)
                    putString(Description, description)
                    putString(Title, title)
                }
            }
    }
}
