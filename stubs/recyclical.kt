// Stand-in for the recyclical library (not served): a small RecyclerView adapter DSL.
package com.afollestad.recyclical

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.recyclical.datasource.DataSource
import com.afollestad.recyclical.itemdefinition.RealItemDefinition

/** State is private so that setup blocks (this is their receiver) see the caller's names. */
class RecyclicalSetup internal constructor(private val recyclerView: RecyclerView, block: RecyclicalSetup.() -> Unit) {
    private var dataSource: DataSource<*>? = null
    private val definitions = linkedMapOf<String, RealItemDefinition<*, *>>()

    init {
        block()
        val dataSource = checkNotNull(dataSource) { "No data source" }
        recyclerView.adapter = Adapter(definitions, dataSource)
        dataSource.recyclerView = recyclerView
    }

    fun withDataSource(dataSource: DataSource<*>) {
        this.dataSource = dataSource
    }

    fun withLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        recyclerView.layoutManager = layoutManager
    }

    fun registerItemDefinition(itemClassName: String, layoutRes: Int, definition: RealItemDefinition<*, *>) {
        definition.layoutRes = layoutRes
        definitions[itemClassName] = definition
    }
}

fun RecyclerView.setup(block: RecyclicalSetup.() -> Unit) {
    RecyclicalSetup(this, block)
}

inline fun <reified IT : Any, VH : RecyclerView.ViewHolder> RecyclicalSetup.withItem(
    layoutRes: Int,
    block: RealItemDefinition<IT, VH>.() -> Unit
) {
    val definition = RealItemDefinition<IT, VH>(this, IT::class.java.name).apply(block)
    registerItemDefinition(definition.itemClassName, layoutRes, definition)
}

/** One view type per item class name. */
private class Adapter(
    definitions: Map<String, RealItemDefinition<*, *>>,
    private val dataSource: DataSource<*>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val names = definitions.keys.toList()
    private val definitions = definitions.values.toList()

    override fun getItemCount() = dataSource.size

    override fun getItemViewType(position: Int): Int {
        val name = dataSource[position]::class.java.name
        return names.indexOf(name).also { check(it >= 0) { "No item definition for $name" } }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val definition = definitions[viewType]
        return definition.createHolder(LayoutInflater.from(parent.context).inflate(definition.layoutRes, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
        definitions[holder.itemViewType].bindHolder(holder, position, dataSource)
}
