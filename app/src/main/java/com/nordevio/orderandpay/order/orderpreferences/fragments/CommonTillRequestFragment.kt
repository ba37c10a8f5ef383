package com.nordevio.orderandpay.order.orderpreferences.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoice

import com.nordevio.orderandpay.utils.ObservableValue
import support.app.common.utils.extensions.lazy
import helpers.showIfNotBlank
import extensions.layoutInflater
import extensions.gone
import extensions.show
import extensions.showIf

/**
 * Lists commonTillRequests as section headers and checkable items; several items can be ticked at
 * once, tracked by position in selectedIndices.
 */
class CommonTillRequestFragment : Fragment() {

    private val header: String by ObservableValue("") // Initialising the header as a delegate of ObservableValue with an empty string value
    private val description: String by ObservableValue("") // Initialising the description as a delegate of ObservableValue
    private val commonTillRequests: List<CommonTillRequestViewInterface> by ObservableValue() // A list of common requests
    private val adapter by lazy { CommonTillRequestAdapter() } // Adapter lazy instantiation
    private var selectedIndices: MutableList<Int> = mutableListOf() // Positions of the selected items
    private var sectionMap: Map<Int, List<Int>>? = null // Map storing section start list indices as the map keys and a list of child indices as the values.

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_order_pref_options, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        val recycler = view.findViewById<View>(R.id.fragment_order_pref_main_options_layout)
            .findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler).apply { this.show() }

        // Example: view types [0, 1, 1, 0, 1] give {0: [1, 2], 3: [4]}, and an all-item list of
        // three gives {-1: [0, 1, 2]}.
        sectionMap = mutableMapOf<Int, MutableList<Int>>().also { map ->
            val reqs = commonTillRequests
            // The list counts as flat only when it has no section rows at all.
            val sectionViews = reqs.count { it.viewType == VIEW_TYPE_SECTION } // Get sections view count (0 = flattened list)

            if (sectionViews == 0) // If flat data structure
                map[-1] = reqs.indices.toMutableList() // A single map entry containing all the list's indices
            else
                reqs.withIndex().apply {
                    var currentSectionIndex = -1 // Current section start index

                    for ((i, request) in this) {

                        if (request.viewType == VIEW_TYPE_SECTION) { // A new header starts a new section
                            currentSectionIndex = i // Updating start index
                            map[currentSectionIndex] = mutableListOf()

                        } // if section
                        else if (request.viewType == VIEW_TYPE_ITEM) // if it's an item
                            // When sections exist, items before the first header are dropped,
                            // because no -1 entry is created in this branch. Rows of other view
                            // types are skipped.
                            map[currentSectionIndex]?.add(i)

                    } // for withIndex
                } // apply withIndex
        }

        view.findViewById<View>(R.id.fragment_order_pref_main_options_layout).apply {
            findViewById<View>(R.id.fragment_order_pref_option_title).apply {

                findViewById<TextView>(R.id.partial_expandable_header_title).apply { // Title
                    showIfNotBlank(this@CommonTillRequestFragment.header)
                } // title

                findViewById<View>(R.id.partial_expandable_header_separator_view).apply { // Separator
                    // The separator follows the same non-blank rule as the title, so neither shows
                    // without a header.
                    this.showIf { !this@CommonTillRequestFragment.header.isBlank() }
                } // separator

                findViewById<TextView>(R.id.partial_expandable_header_subtitle).apply { // Subtitle
                    showIfNotBlank(this@CommonTillRequestFragment.description)
                } // subtitle

                findViewById<ImageView>(R.id.partial_expandable_header_arrow_icon).apply { // Arrow icon for expand list
                    // The arrow is always hidden here; this list never collapses.
                    gone()
                } // arrow icon

            } // header
        } // main options layout

        // RecyclerView.
        val manager = LinearLayoutManager(recycler.context)

        recycler.apply {
            layoutManager = manager
            adapter = this@CommonTillRequestFragment.adapter
        }
    }

    inner class CommonTillRequestAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() = commonTillRequests.size

        override fun getItemViewType(position: Int) = commonTillRequests[position].viewType

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Only 0 and 1 are valid; any other viewType makes the list throw when the row is
            // created.
            return when (viewType) {
                VIEW_TYPE_SECTION -> // Section view
                    TextCellViewHolder(parent.layoutInflater().inflate(R.layout.reusable_item_text_cell, parent, false))
                VIEW_TYPE_ITEM -> // Item view
                    SelectionViewHolder(parent.layoutInflater().inflate(R.layout.reusable_item_selection, parent, false))
                else -> throw IllegalStateException("Illegal ViewType")
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val request = commonTillRequests[position]

            when (holder.itemViewType) {
                VIEW_TYPE_SECTION -> {
                    (holder as? TextCellViewHolder)?.let {
                        it.itemView.findViewById<TextView>(R.id.reusable_item_text_textview).apply {
                            text = request.text
                        } // textView
                    } // text cell view holder
                } // when section

                VIEW_TYPE_ITEM -> {
                    (holder as? SelectionViewHolder)?.let {
                        it.itemView.apply {

                            findViewById<TextView>(R.id.reusable_item_selection_title).apply { text = request.text } // Text

                            findViewById<CheckBox>(R.id.reusable_item_selection_checkbox).apply { // CheckBox
                                // Checked if the position is already selected or the choice
                                // arrives preselected. This is read before the flag is cleared
                                // below, so the first bind shows the tick.
                                isChecked = position in selectedIndices ||
                                        (request as? CommonTillRequestChoice)?.isUserSelected == true
                            } // CheckBox

                            // A preselected choice is moved over to the selected positions
                            if ((request as? CommonTillRequestChoice)?.isUserSelected == true) {
                                (request as? CommonTillRequestChoice)?.isUserSelected = false
                                // Clearing the flag means later binds rely only on
                                // selectedIndices. Without it, each rebind would add the position
                                // again, and one toggle would remove only one copy.
                                selectedIndices.add(position)
                            }

                            findViewById<View>(R.id.reusable_item_selection_view).apply { // View
                                // remove(position) on a MutableList<Int> removes that value, not
                                // the element at that index.
                                setOnClickListener {
                                    // Toggling the selection of this position
                                    if (position in selectedIndices) selectedIndices.remove(position)
                                    else selectedIndices.add(position)
                                    // Rebinding the row refreshes the checkbox from
                                    // selectedIndices.
                                    notifyItemChanged(position)
                                }
                            } // View

                        } // ItemView
                    } // let
                } // when item
            }

        } // onBindViewHolder

        inner class TextCellViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

        inner class SelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    } // adapter

    companion object {
        /**
         * These must match the viewType values the requests report.
         */
        private const val VIEW_TYPE_SECTION = 0
        private const val VIEW_TYPE_ITEM = 1
    }
} // fragment
