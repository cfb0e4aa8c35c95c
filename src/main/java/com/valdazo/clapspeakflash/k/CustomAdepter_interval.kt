/*
 * Binds each string of the list to an interval_item row, reusing the recycled view whenever the
 * parent passes one in.
 */
package com.valdazo.clapspeakflash.k

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import java.util.ArrayList

/** Spinner adapter showing one interval label a row. */
class CustomAdepter_interval(
    private val context: Context,
    private val interval_time: ArrayList<String>?,
    val datatransferInterface: DatatransferInterface
) : BaseAdapter() {
    /**
     * A null list counts as empty, so getItem and getView, which assert the list is non-null, are
     * never asked for a row.
     */
    override fun getCount(): Int = interval_time?.size ?: 0

    override fun getItem(position: Int): Any = interval_time!![position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.interval_item, parent, false)
        view.findViewById<TextView>(R.id.interval_text).text = interval_time!![position]
        return view
    }
}
