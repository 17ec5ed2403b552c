/*
 * Supplies a spinner with relation entries and shows each entry's name as its label. The base
 * ArrayAdapter inflates every row from the given resource id, and these overrides only replace the
 * row's text. The count, the item and the id are all read from the same list passed to the
 * constructor.
 */
package com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.Adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.fennelin.consumerconnect.ssgcapp.convex.bottom_menu.home.inner_fragments.connections.models.DosmesticConnectionGetModel

class SpinnerRelationAdapter(
    private val context: Context,
    textViewResourceId: Int,
    private val values: List<DosmesticConnectionGetModel.Relations>
) : ArrayAdapter<DosmesticConnectionGetModel.Relations>(
    context,
    textViewResourceId,
    values
) {

    override fun getCount(): Int {
        return values.size
    }

    override fun getItem(position: Int): DosmesticConnectionGetModel.Relations? {
        return values[position]
    }

    /**
     * The id is just the position, so an entry's id changes if the list is reordered.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * The cast needs the resource id to be a layout whose root is a TextView. A null name keeps
     * the base adapter's text, which is the item's toString result.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val label = super.getView(position, convertView, parent) as TextView
        if (values[position].name != null) {
            label.text = values[position].name
        }
        return label
    }

    /**
     * Unlike getView, this assigns the name without a null check, so a null name shows as an empty
     * drop-down row.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val label = super.getDropDownView(position, convertView, parent) as TextView
        label.text = values[position].name
        return label
    }

}
