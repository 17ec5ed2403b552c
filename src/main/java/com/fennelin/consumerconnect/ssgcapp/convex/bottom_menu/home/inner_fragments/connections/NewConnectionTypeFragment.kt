/*
 * Lets the user pick a connection type. Domestic opens DomesticConnectionFragment, while
 * commercial and industrial both open PDFViewerAndDownloaderFragment with a bundle holding a
 * "Title" from string resources and a "Type" key. All navigation goes through
 * MenuActivity.addFragment, so the host activity must be a MenuActivity or the cast throws on
 * click. initViews must run before the listeners are attached, because they dereference the view
 * fields with !!.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.pdfview_download.PDFViewerAndDownloaderFragment

class NewConnectionTypeFragment : Fragment() {

    companion object {
        fun newInstance(): NewConnectionTypeFragment {
            return NewConnectionTypeFragment()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    var ivBack: ImageView? = null

    var llDomestic: LinearLayout? = null
    var llCommercial: LinearLayout? = null
    var llIndustrial: LinearLayout? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        var rootView = inflater.inflate(
            R.layout.menu_home_newconnection_types_fragment, container, false
        )

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)


        ivBack!!.setOnClickListener {
            activity!!.onBackPressed()
        }

        // Domestic passes an empty bundle; only the PDF cases carry arguments.
        llDomestic!!.setOnClickListener {
            (activity as MenuActivity).addFragment(
                DomesticConnectionFragment.newInstance(), Bundle()
            )
        }
        llCommercial!!.setOnClickListener {
            val bundle = Bundle()
            // The commercial and industrial cases differ only in these two bundle values, so a new
            // PDF-backed type would follow the same pattern.
            bundle.putString("Title",resources.getString(R.string.commercial_conn))
            bundle.putString("Type","CommercialConnection")

            (activity as MenuActivity).addFragment(
                PDFViewerAndDownloaderFragment.newInstance(), bundle
            )
        }
        llIndustrial!!.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("Title",resources.getString(R.string.industrial_conn))
            bundle.putString("Type","IndustrialConnection")

            (activity as MenuActivity).addFragment(
                PDFViewerAndDownloaderFragment.newInstance(), bundle
            )
        }


    }

    /**
     * Fills the fields that onViewCreated's listeners rely on; a missing id in the layout leaves a
     * field null and makes the later !! throw.
     */
    private fun initViews(view: View) {

        ivBack = view.findViewById(R.id.ivBack)

        llDomestic = view.findViewById(R.id.llDomestic)
        llCommercial = view.findViewById(R.id.llCommercial)
        llIndustrial = view.findViewById(R.id.llIndustrial)
    }
}
