package com.nordevio.orderandpay.order.menu.orderpreferences.fragments

import android.os.Bundle
import android.os.Parcelable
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
import helpers.showIfNotBlank
import extensions.gone
import extensions.show
import extensions.showIf
import com.nordevio.orderandpay.order.addtobag.CustomiseFragment
import com.nordevio.orderandpay.order.menu.model.CommonTillRequestChoice

import timber.log.Timber

class CommonTillRequestFragment : Fragment() {

    private lateinit var commonTillRequests: List<CommonTillRequestItem>
    // Maps the index of each header to the indices of the choices listed below it.
    // Without any header, all indices are stored under the key -1.
    private var itemIndexGroups: Map<Int, List<Int>>? = null
    private val ctrAdapter: CommonTillRequestsAdapter by lazy { CommonTillRequestsAdapter() }
    /**
     * Holds adapter positions of ticked choices. The same list instance goes to the parent on
     * every change.
     */
    private val selectedPositions: MutableList<Int> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_order_pref_options, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Initialise the recycler view to display the available options under respective category
        requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout)
            .findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler)
            .apply {
                show()
            }

        // These keys must match the ones written in createInstance.
        arguments?.getParcelableArrayList<CommonTillRequestItem>("ctr_list_extra")
            ?.toMutableList()
            ?.let {
                commonTillRequests = it
            } ?: run {
            // The list of requests is missing from the arguments, so remove this fragment
            Timber.e(null as Throwable?, "Could not load fragment with common till requests")
            // Returning here leaves commonTillRequests uninitialised. This is only safe because
            // the adapter is attached at the end of this method, which is never reached.
            // commitAllowingStateLoss does not throw if state has already been saved.
            fragmentManager
                ?.beginTransaction()
                ?.remove(this)
                ?.commitAllowingStateLoss()
            return
        }

        // For view types [0,1,1,0,1] this gives {0: [1, 2], 3: [4]}. A choice placed before the
        // first header finds no list under -1, so it is left out of every group. Types other than
        // 0 and 1 are ignored.
        val groups = mutableMapOf<Int, MutableList<Int>>()

        // If no category is defined, treat all available options equally.
        // Put -1 as key and all indices as value.
        var currentGroupKey = -1

        // View type 0 is a header, view type 1 is a choice
        if (commonTillRequests.count { requestItem -> requestItem.viewType == 0 } == 0) {
            // For example, three choices with no header give {-1: [0, 1, 2]}.
            groups[-1] = commonTillRequests.indices.toMutableList()
            itemIndexGroups = groups
        } else {
            commonTillRequests.forEachIndexed { index, request ->
                // If this is a Category start a new index and put index of items as key to the map.
                if (request.viewType == 0) {
                    currentGroupKey = index
                    groups[index] = mutableListOf()
                } else if (request.viewType == 1) {
                    // Append underlying commonTillRequests of the choice type
                    groups[currentGroupKey]?.add(index)
                }
            }

            itemIndexGroups = groups
        }

        // Preselected choices are moved into the selected positions up front, so rows that are
        // never scrolled into view still count. Clearing the flag makes the transfer happen once,
        // so a choice the user unticks doesn't come back.
        var preselectedFound = false
        commonTillRequests.forEachIndexed { index, request ->
            (request as? CommonTillRequestChoice)?.takeIf { it.isUserSelected }?.let {
                it.isUserSelected = false
                if (index !in selectedPositions) selectedPositions += index
                preselectedFound = true
            }
        }
        if (preselectedFound) {
            (parentFragment as? CustomiseFragment)?.onChoiceSelected(selectedPositions)
        }

        // Get category and category description if exists, otherwise it's empty string
        (arguments?.getString("ctr_header_extra") ?: "").also { category ->
            requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout)
                .findViewById<View>(R.id.fragment_order_pref_option_title)
                .apply {
                    // The separator depends only on the category, so a description without a
                    // category gets no separator.
                    findViewById<TextView>(R.id.partial_expandable_header_title)
                        .showIfNotBlank(category)

                    (arguments?.getString("ctr_description_extra") ?: "").also { description ->
                        findViewById<View>(R.id.partial_expandable_header_separator_view)
                            .showIf { category.isNotBlank() }
                        findViewById<TextView>(R.id.partial_expandable_header_subtitle)
                            .showIfNotBlank(description)
                    }

                    findViewById<ImageView>(R.id.partial_expandable_header_arrow_icon)
                        .gone()
                }
        }

        requireView().findViewById<View>(R.id.fragment_order_pref_main_options_layout)
            .findViewById<RecyclerView>(R.id.fragment_order_pref_option_recycler)
            .run {

                val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
                `layoutManager`.also { setLayoutManager(it) }
                adapter = ctrAdapter
            }
    }

    inner class CommonTillRequestsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount() =
            commonTillRequests.size

        override fun getItemViewType(position: Int) =
            commonTillRequests[position].viewType

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

            val choice = commonTillRequests[position]

            when (holder.itemViewType) {
                // Header
                0 -> (holder as? TextViewHolder)?.apply {

                    itemView.apply {
                        // Bind the category/header into the view under display
                        findViewById<TextView>(R.id.reusable_item_text_textview)
                            .apply {
                                text = choice.text
                            }
                    }
                }
                // Choice
                1 -> (holder as? SelectionViewHolder)?.apply {

                    itemView.apply {

                        // Bind sub-choice into the view under display
                        findViewById<TextView>(R.id.reusable_item_selection_title)
                            .apply {
                                text = choice.text
                            }

                        findViewById<CheckBox>(R.id.reusable_item_selection_checkbox)
                            .apply {
                                // Preselected choices were moved into the selected positions
                                // when the view was created.
                                isChecked = position in selectedPositions
                            }

                        findViewById<View>(R.id.reusable_item_selection_view)
                            .apply {
                                setOnClickListener {
                                    // A second click on the same position removes it again.
                                    // Because positions are never added twice, removing one
                                    // occurrence is enough.
                                    if (position in selectedPositions) {
                                        selectedPositions -= position
                                    } else {
                                        selectedPositions += position
                                    }
                                    // Rebinds the row so the checkbox reflects the new state.
                                    notifyItemChanged(position)
                                    (parentFragment as? CustomiseFragment)?.onChoiceSelected(selectedPositions)
                                }
                            }
                    }
                }
            }
        }

        /**
         * Only view types 0 and 1 are supported. Any other viewType from an item throws here as
         * soon as that row is created.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

            return when (viewType) {
                0 -> TextViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.reusable_item_text_cell, parent, false))
                1 -> SelectionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.reusable_item_selection, parent, false))
                else -> throw IllegalStateException("Illegal ViewType")
            }
        }

        inner class TextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
        inner class SelectionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    }

    companion object {

        fun createInstance(header: String, description: String, choicesList: List<CommonTillRequestItem>): CommonTillRequestFragment =
            CommonTillRequestFragment().apply {
                Bundle().apply {
                    putString("ctr_header_extra", header)
                    putString("ctr_description_extra", description)
                    // choicesList must be an ArrayList at runtime, or this cast throws
                    // ClassCastException.
                    putParcelableArrayList("ctr_list_extra", choicesList as ArrayList<out Parcelable>)
                    arguments = this
                }
            }
    }

    /**
     * The fragment treats viewType 0 as a header and 1 as a selectable choice.
     */
    interface CommonTillRequestItem : Parcelable {
        val viewType: Int
        val text: String

    }
}
