/*
 * Supplies an AdapterView with rows that each show a title, a content text and a permission icon,
 * filled from a ChangeModel list and a parallel list of title strings.
 */
package com.obrelin.permission.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.obrelin.permission.framework_permission.R
import com.obrelin.permission.model.ChangeModel

class MyAdapter(
    private val titleData: List<String>,
    private val context: Context,
    private val data: List<ChangeModel>,

    ) : BaseAdapter() {
    override fun getCount(): Int {
        return data.size
    }

    override fun getItem(position: Int): Any {
        return data[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Child views are looked up with findViewById on every call instead of being cached in a
     * holder, and the lint warning for that is suppressed.
     */
    @SuppressLint("ViewHolder")
    override fun getView(position: Int, view: View?, parent: ViewGroup?): View {
        // Reuse the recycled row when available
        val itemView: View? = view ?: View.inflate(context, R.layout.layout_item, null)
        val title: TextView? = itemView?.findViewById(R.id.title)
        val image: ImageView? = itemView?.findViewById(R.id.image)
        val content: TextView? = itemView?.findViewById(R.id.content)
        // titleData is read at the same position as data, so it needs at least getCount() entries.
        title?.text = titleData[position]
        content?.text = data[position].content
        // The icon is set only when the model has a permissionKey; without one, a reused row keeps
        // whatever image it already showed.
        data[position].permissionKey?.let { image?.setImageResource(it.imageInfo) }
        return itemView!!
    }

}
