/*
 * Shows a report menu built from a section passed in as JSON. onCreate decodes the "Section"
 * argument, and onViewCreated lists that section's inner sections in a RecyclerView through
 * DynamicSectionsAdapter. Tapping an entry whose id is "report-leakage" or "report-theft",
 * compared without case, pushes the matching fragment through MenuActivity.addFragment. The list
 * depends on section, so onCreate must have set it before onViewCreated runs.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.report

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.fennelin.consumerconnect.ssgcapp.R
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.MenuActivity
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reportleakage.ReportLeakageFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.reporttheft.ReportTheftFragment
import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.models.HomeMainModel
import com.fennelin.consumerconnect.ssgcapp.convex.sections.DynamicSectionsAdapter

class ReportFragment : Fragment() {


    var ivBack: ImageView? = null
    var rvSections: RecyclerView? = null
    var section: HomeMainModel.Section? = null

    companion object {
        /**
         * Sets no arguments, so section falls back to an empty Section unless the caller attaches
         * a bundle.
         */
        fun newInstance() = ReportFragment()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If arguments exist but have no "Section" string, Gson gets null and returns null, so the
        // adapter then receives a null list.
        section = if (arguments != null) {
            Gson().fromJson(arguments?.getString("Section"), HomeMainModel.Section::class.java)
        } else {
            // Section is an inner class, so a fresh HomeMainModel is made just to construct it.
            HomeMainModel().Section()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.menu_home_report_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)

        val sectionAdapter =
            DynamicSectionsAdapter(requireActivity(), section?.innersecion)
        // The non-null assertion holds because initViews assigned rvSections just before.
        rvSections!!.adapter = sectionAdapter
        sectionAdapter.setOnButtonClickListener1(object : DynamicSectionsAdapter.OnButtonClickListener {
            override fun onButtonCLick(
                position: Int, model: HomeMainModel.Section?, action: String?, input: String?
            ) {
                // Ids other than the two matched here do nothing, and a null model matches
                // neither.
                if (model?.id.equals("report-leakage", true)) {
                    (activity as MenuActivity).addFragment(
                        ReportLeakageFragment.newInstance(), Bundle()
                    )
                } else if (model?.id.equals("report-theft", true)) {
                    (activity as MenuActivity).addFragment(
                        ReportTheftFragment.newInstance(), Bundle()
                    )
                }
            }

        })

        ivBack!!.setOnClickListener {
            // Hands back navigation to the activity, which pops this fragment or leaves the
            // screen.
            activity?.onBackPressed()

        }
    }

    private fun initViews(view: View) {
        ivBack = view.findViewById(R.id.ivBack)
        rvSections = view.findViewById(R.id.rvSections)

        // Vertical scrolling is switched off in the layout manager and nested scrolling is
        // disabled too, so the list never scrolls on its own.
        val layoutManager = object : LinearLayoutManager(activity, VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        rvSections?.setNestedScrollingEnabled(false)

        rvSections?.layoutManager = layoutManager

    }


}
