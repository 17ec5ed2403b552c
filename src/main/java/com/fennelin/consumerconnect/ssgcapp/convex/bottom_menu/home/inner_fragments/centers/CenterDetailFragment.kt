package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.centers

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.fennelin.consumerconnect.ssgcapp.R

/**
 * One centre or station: name, address and coordinates from the arguments (lat and lng may be
 * absent), with a button that opens the place in a maps app.
 */
class CenterDetailFragment : Fragment() {

    companion object {
        fun newInstance() = CenterDetailFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_center_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle()
        val name = args.getString("name") ?: ""
        val address = args.getString("description") ?: ""
        val hasLocation = args.containsKey("lat") && args.containsKey("lng")
        val lat = args.getDouble("lat")
        val lng = args.getDouble("lng")
        view.findViewById<TextView>(R.id.tvCenterName).text = name
        view.findViewById<TextView>(R.id.tvCenterAddress).text = address
        view.findViewById<TextView>(R.id.tvCenterLocation).text =
            if (hasLocation) "Location: $lat, $lng" else "Location not available"
        view.findViewById<Button>(R.id.btnCenterBack).setOnClickListener { activity?.onBackPressed() }
        view.findViewById<Button>(R.id.btnCenterMap).setOnClickListener {
            // geo:lat,lng?q=lat,lng(label) drops a labelled pin; without coordinates the address is searched.
            val uri = if (hasLocation) "geo:$lat,$lng?q=$lat,$lng(${Uri.encode(name)})"
            else "geo:0,0?q=${Uri.encode("$name $address")}"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
        }
    }
}
