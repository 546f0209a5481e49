// Stand-in for the recyclical library (not served): how rows of one item class are built and bound.
package com.afollestad.recyclical.itemdefinition

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.recyclical.RecyclicalSetup
import com.afollestad.recyclical.datasource.DataSource
import kotlin.reflect.KProperty1

@Suppress("UNCHECKED_CAST")
class RealItemDefinition<IT : Any, VH : RecyclerView.ViewHolder>(setup: RecyclicalSetup, val itemClassName: String) {
    internal var layoutRes = 0
    internal val childClicks = mutableListOf<(VH, DataSource<*>) -> Unit>()
    private var creator: ((View) -> VH)? = null
    private var binder: (VH.(index: Int, item: IT) -> Unit)? = null

    fun onBind(creator: (View) -> VH, block: VH.(index: Int, item: IT) -> Unit) {
        this.creator = creator
        binder = block
    }

    internal fun createHolder(view: View): VH = creator!!(view)

    internal fun bindHolder(holder: RecyclerView.ViewHolder, index: Int, dataSource: DataSource<*>) {
        binder?.invoke(holder as VH, index, dataSource[index] as IT)
        childClicks.forEach { it(holder as VH, dataSource) }
    }
}

/** [item] is the clicked row's item. */
class ChildClickScope<IT>(val item: IT)

@Suppress("UNCHECKED_CAST")
fun <IT : Any, VH : RecyclerView.ViewHolder, V : View> RealItemDefinition<IT, VH>.onChildViewClick(
    view: KProperty1<VH, V>,
    block: ChildClickScope<IT>.(index: Int, view: V) -> Unit
) {
    childClicks += { holder, dataSource ->
        val child = view.get(holder)
        child.setOnClickListener {
            val index = holder.adapterPosition
            if (index in 0 until dataSource.size) ChildClickScope(dataSource[index] as IT).block(index, child)
        }
    }
}
