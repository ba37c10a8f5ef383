/*
 * Screen for searching and selecting ales. The shared AppSession.selectedAles list holds the
 * selection: it is emptied when the screen is created and destroyed, and the "find ales" button's
 * colours, text and clickability follow its size. The AleSearchView overrides are where the list
 * contents, button state, select-all checkbox and "not available" dialog are updated. A single
 * adapter instance feeds both the main recycler and the bottom list, so item updates show in both.
 * createIntent builds the launch intent, carrying the search term and ALE_FINDER search mode.
 */
package com.nordevio.orderandpay.search

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.alefinder.model.Ale
import com.nordevio.orderandpay.base.WSActivity

import extensions.safeShow
import extensions.show

import decoration.ListItemDecoration

import extensions.color
import extensions.hideKeyboard
import extensions.show

import settings.NNSettingsString

import session.AppSession

import dialogs.DialogBuilder

import alesearch.AleSearchPresenter
import alesearch.AleSearchView

import adapters.AleSearchAdapter

class AleSearchActivity : BaseSearchActivity<AleSearchView, AleSearchPresenter>(), AleSearchView {
    /**
     * Built on first access with the presenter, so it must not be read before the presenter
     * exists.
     */
    val adapter by lazy { AleSearchAdapter(presenter) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before setAleFinderSearchLayout so the button is first drawn for an empty
        // selection: inactive and not clickable.
        AppSession.selectedAles.clear()
        setAleFinderSearchLayout()
        presenter.init()
    }

    override fun onResume() {
        super.onResume()
        // Every return to the foreground starts with an empty search field.
        clearEditText()
        resetEditTextStyle()
    }

    override fun onDestroy() {
        super.onDestroy()
        // AppSession outlives this screen, so without this the selection would carry over to the
        // next screen that reads it.
        AppSession.selectedAles.clear()
    }

    override fun selectAllAlesCheckbox() {
        binding.aleFiltersSearchSelectAllLayout.selectAllCheckbox.isChecked = true
    }

    override fun deselectAllAlesCheckbox() {
        binding.aleFiltersSearchSelectAllLayout.selectAllCheckbox.isChecked = false
    }

    fun setAleFinderSearchLayout() = with(binding) {
        // Tapping the row only ever checks the box, never unchecks it; the checkbox listener then
        // tells the presenter.
        aleFiltersSearchSelectAllLayout.root.setOnClickListener {
            selectAllAlesCheckbox()
        }
        // CompoundButton also fires this on programmatic changes, so selectAllAlesCheckbox and
        // deselectAllAlesCheckbox reach presenter.onSelectAllChanged too when they change the
        // state.
        aleFiltersSearchSelectAllLayout.selectAllCheckbox.setOnCheckedChangeListener { _, checked -> presenter.onSelectAllChanged(checked) }
        aleFiltersSearchSelectAllLayout.show()
        aleFiltersSearchSelectAllLayout.selectAllText.text =
            NNSettingsString("AleFinderSearchSelectAllAlesText")
        setFindAlesButton()
    }

    override fun setFindAlesButton() {
        with(binding.findAlesButton) {
            show()
            if (AppSession.selectedAles.size == 0) {
                setBackgroundColor(color(this@AleSearchActivity, R.color.inactive_button_background))
                setTextColor(color(this@AleSearchActivity, R.color.nwsBodyPlaceholderTextColor))
                text = NNSettingsString("AleFinderSearchFindAlesButtonNoSelection")
                isClickable = false
            } else {
                setBackgroundColor(color(this@AleSearchActivity, R.color.cta_button_background))
                setTextColor(color(this@AleSearchActivity, R.color.colorPrimary))
                // With 3 selected ales, "{ALES_COUNT}" in the setting text is replaced by "3".
                text = NNSettingsString(
                    "AleFinderSearchFindAlesButton", mapOf(
                        "{ALES_COUNT}" to AppSession.selectedAles.size.toString()
                    )
                )
                isClickable = true
                // Each call replaces the previous listener. A click first shows the selected ales
                // in the list, then asks the presenter to search.
                setOnClickListener {
                    updateAlesAdapter(AppSession.selectedAles)
                    presenter.findAles()
                }
            }
        }
    }

    override fun setupRecyclerView(ales: List<Ale>) {
        adapter.setItems(ales)
        binding.alesRecyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@AleSearchActivity.adapter
            addItemDecoration(ListItemDecoration(this, this@AleSearchActivity.adapter))
            // Hides the keyboard once per drag gesture
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                // Reset only at SCROLL_STATE_IDLE, so a drag followed by a fling hides the
                // keyboard once until scrolling fully stops.
                private var keyboardHidden = false

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    when (newState) {
                        RecyclerView.SCROLL_STATE_IDLE -> keyboardHidden = false
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            if (!keyboardHidden) {
                                this@apply.hideKeyboard()
                                keyboardHidden = true
                            }
                        }
                    }
                }
            })
        }
        binding.aleFinderBottomList.apply {
            // The bottom list gets its own layout manager, since one cannot be shared between
            // RecyclerViews, but uses the same adapter.
            recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
            recyclerView.adapter = this@AleSearchActivity.adapter
        }
    }

    override fun showDialog() {
        DialogBuilder(this).apply {
            setTitle(NNSettingsString("AleFinderAleNotAvailableTitle"))
            setMessage(NNSettingsString("AleFinderAleNotAvailableMessage"))
            imageView.show()
            setPositiveButton(NNSettingsString("AleFinderAleNotAvailablePositiveButton")) {
                dialog.dismiss()
            }
            create().safeShow()
        }
    }

    override fun updateAlesAdapter(ales: List<Ale>) {
        adapter.setItems(ales.toMutableList())
        // After the items are replaced, the list starts again at the first item instead of keeping
        // the old scroll offset.
        scrollRecyclerToTop()
    }

    override fun createPresenter() = AleSearchPresenter()

    companion object {
        // searchTerm may be null; it is stored as is under "search_term".
        fun createIntent(context: Context, searchTerm: String?): Intent = Intent(
            context,
            AleSearchActivity::class.java
        ).putExtra(
            "search_term",
            searchTerm
        ).putExtra(
            "search_mode_extra",
            WSActivity.SearchMode.ALE_FINDER
        )
    }
}
