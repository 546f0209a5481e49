// Stand-in for the recyclical library (not served): the observable list behind a setup.
package com.afollestad.recyclical.datasource

import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView

class DataSource<T : Any> internal constructor(items: List<T>) {
    private val items = items.toMutableList()
    internal var recyclerView: RecyclerView? = null
    internal val size get() = items.size
    internal operator fun get(index: Int) = items[index]

    fun clear() = change { items.clear(); it?.notifyDataSetChanged() }

    fun addAll(list: Collection<T>) = change {
        val start = items.size
        items.addAll(list)
        it?.notifyItemRangeInserted(start, list.size)
    }

    fun remove(item: T) = change {
        val index = items.indexOf(item)
        if (items.remove(item)) it?.notifyItemRemoved(index)
    }

    fun invalidateAt(index: Int) = change { if (index in items.indices) it?.notifyItemChanged(index) }

    fun invalidateAll() = change { it?.notifyDataSetChanged() }

    fun toList() = items.toList()

    /** Edits made during layout (e.g. from a bind callback) wait until it is done. */
    private fun change(edit: (RecyclerView.Adapter<*>?) -> Unit) {
        val rv = recyclerView
        if (rv?.isComputingLayout == true) Handler(Looper.getMainLooper()).post { edit(rv.adapter) }
        else edit(rv?.adapter)
    }
}

fun <T : Any> dataSourceTypedOf(items: List<T> = emptyList()) = DataSource(items)
