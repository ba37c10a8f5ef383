/*
 * Runs the ale-finder filter screen, with an ale-type list, an ABV range slider and a distance
 * slider, and passes each user choice to AleFiltersPresenter. onCreate binds the layout, sets
 * header texts and calls presenter.init. continueSetup asks the presenter for the ale types and
 * ABV values and wires the buttons, and onResume asks for the distance value. The overridden view
 * methods build or reset each widget from the values they receive. Clearing from the menu or from
 * the discard dialog resets both the presenter's values and its views.
 */
package com.nordevio.orderandpay.alefilters

import alefinder.AleFiltersPresenter
import alefinder.AleFiltersView
import alefinder.AleTypeClickListener
import alefinder.AleTypesAdapter
import android.os.Bundle
import android.view.Menu
import android.widget.SeekBar
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import com.nordevio.orderandpay.R
import com.nordevio.orderandpay.base.WSActivity
import com.nordevio.orderandpay.databinding.ActivityAleFiltersBinding
import com.nordevio.orderandpay.finder.FinderActivity
import com.nordevio.orderandpay.order.menu.model.ProductColourDot
import dialogs.DialogBuilder as WSDialogBuilder
import extensions.onClickDebounced
import extensions.runAction
import extensions.safeShow
import extensions.toKilometers
import extensions.toMiles
import extensions.viewBinding
import preferences.PreferenceStore
import settings.NNSettingsString
import extensions.gone
import extensions.show
import extensions.then
import extensions.updateMargins

class AleFiltersActivity : WSActivity<AleFiltersView, AleFiltersPresenter>(), AleFiltersView,
    AleTypeClickListener {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    private lateinit var aleTypesAdapter: AleTypesAdapter
    private val viewBinding by viewBinding(ActivityAleFiltersBinding::inflate)

    /**
     * Puts setting-driven texts on the search box and section headers, and wires the filter button
     * and the search-box tap. The j view that onCreate shows is hidden again here.
     */
    override fun continueSetup() {

        presenter.initAleTypesList()
        presenter.initABVValues()

        viewBinding.d.b.hint = NNSettingsString("AleFinderFilterSearchText")

        viewBinding.e.c.apply {
            updateMargins(top = 10, bottom = 9)
            text = NNSettingsString("AleFinderFilterTypesText")
        }

        viewBinding.b.c.apply{
            updateMargins(top = 10, bottom = 9)
            text = NNSettingsString("AleFinderAbvHeaderText")
        }

        viewBinding.g.c.apply {
            updateMargins(top = 10, bottom = 9)
            text = NNSettingsString("AleFinderDistanceHeaderText")
        }

        viewBinding.i.setOnClickListener { goToAleFilterFinder() }

        viewBinding.d.root.onClickDebounced { showDiscardFilterDialog() }

        viewBinding.j.root.gone()
    }

    override fun goToAleFilterFinder() {
        startActivity(FinderActivity.createIntent(this, "BROWSE_PUBS", "ALE_FINDER_PUBS_MATCHING"))
    }

    override fun aleTypeClicked(aleType: Int) = presenter.updateFilters(aleType)

    /**
     * Shows the loader, which onResume hides again. It clears the presenter's values before its
     * views, and sets searchMode before runAction so the mode is already set when the action runs.
     */
    private fun clearFiltersAndGoToSearch() {
        showLoader(true)
        presenter.clearFilterValues()
        presenter.clearFilterViews()
        searchMode = WSActivity.SearchMode.ALE_FINDER
        runAction("GOTO_ALE_SEARCH")
    }

    private fun showDiscardFilterDialog() {
        val dialogBuilder = WSDialogBuilder(this).apply {
            setTitle(NNSettingsString("DiscardFiltersDialogTitle"))
            setMessage(NNSettingsString("DiscardFiltersDialogMessage"))
            imageView.show()
            doNotShowAgainTextView.text = NNSettingsString("DiscardFiltersDialogDoNotShowAgainText")
            doNotShowAgainTextView.show()
            doNotShowAgainCheckBox.show()
            setNegativeButton(NNSettingsString("DiscardFiltersDialogNegativeButtonText")) { dismiss() }
            setPositiveButton(NNSettingsString("DiscardFiltersDialogPositiveButtonText")) {
                dismiss()
                clearFiltersAndGoToSearch()
            }
        }
        dialogBuilder.create().safeShow()
    }

    // Converts to the user's unit; when roundUp is set, rounds up to the next multiple of ten
    private fun roundDistance(averageDistance: Double, roundUp: Boolean): Double {
        // measureInMiles defaults to true when unset. With roundUp, a converted 23.4 becomes (23 /
        // 10 + 1) * 10 = 30.0. A converted 20.7 has an integer part divisible by ten, so it comes
        // back unrounded as 20.7. Without roundUp, the converted value is returned as it is.
        val distance = when (PreferenceStore.getBoolean("measureInMiles", true)) {
            true ->
                if (averageDistance.toMiles().toInt() % 10 == 0 || !roundUp) averageDistance.toMiles() else ((averageDistance.toMiles()
                    .toInt() / 10) + 1) * 10.0
            false ->
                if (averageDistance.toKilometers().toInt() % 10 == 0 || !roundUp) averageDistance.toKilometers() else ((averageDistance.toKilometers()
                    .toInt() / 10) + 1) * 10.0
        }

        return distance
    }

    /**
     * Uses the miles format key when measureInMiles is true and the km key when then yields null.
     * It then replaces {DISTANCE} with the truncated whole number, so 29.9 shows as 29.
     */
    private fun formatDistance(distance: Double) = PreferenceStore.getBoolean("measureInMiles", true).then { "AleFinderFilterDistanceFormat" }.let { NNSettingsString(it ?: "AleFinderFilterDistanceFormatKm") }.replace("{DISTANCE}", distance.toInt().toString())

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(viewBinding.root)

        viewBinding.l.text = NNSettingsString("AleFinderSearchHeaderText")
        viewBinding.k.text = NNSettingsString("AleFinderFiltersHeaderText")
        viewBinding.i.text = NNSettingsString("AleFinderFilterAlesButtonText")

        viewBinding.j.root.show()

        presenter.init()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        menuInflater.inflate(R.menu.edit, menu)

        // Clear all resets the presenter's values and views but, unlike the discard dialog, stays
        // on this screen.
        setMenuText(menu, NNSettingsString("FiltersClearAllButtonText")) {
            presenter.clearFilterValues()
            presenter.clearFilterViews()
        }

        return true
    }

    override fun setUpRecycler(itemColours: List<ProductColourDot>) {

        aleTypesAdapter = AleTypesAdapter(itemColours, this)

        viewBinding.f.adapter = aleTypesAdapter
    }

    /**
     * A null averageDistance shows a message and a default text, then disables the slider and dims
     * it to 0.3 alpha. Otherwise the slider gets full alpha, and the text for the current progress
     * is shown before the listener is attached.
     */
    override fun setDistanceSlider(averageDistance: Double?) {

        if (averageDistance != null) {

            viewBinding.h.b.gone()
            viewBinding.h.d.alpha = 1F

            viewBinding.h.c.apply {
                isEnabled = true
                alpha = 1F
            }

            updateDistanceFromSlider(viewBinding.h.c.progress, averageDistance)

            viewBinding.h.c.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(p0: SeekBar?, progress: Int, p2: Boolean) {
                    updateDistanceFromSlider(progress, averageDistance)

                    // At 100 this sends -1.0 in place of a distance, because
                    // updateDistanceFromSlider makes no presenter call at that progress.
                    if (progress == 100) presenter.updateDistance(-1.0)
                }

                override fun onStartTrackingTouch(p0: SeekBar?) {}
                override fun onStopTrackingTouch(p0: SeekBar?) {}
            })
        } else {
            viewBinding.h.b.apply {
                text = NNSettingsString("AleFinderLocationOffDistanceMessage")
                show()
            }
            viewBinding.h.d.apply {
                text = NNSettingsString("AleFinderLocationOffDefaultDistance")
                alpha = .3F
            }
            viewBinding.h.c.apply {
                isEnabled = false
                alpha = .3F
            }
        }
    }

    /**
     * Shows the rounded-up average and moves the slider to 100. If setDistanceSlider has attached
     * its listener and the progress changes, -1.0 is also sent to the presenter.
     */
    override fun resetDistanceSlider(averageDistance: Double) {

        val aveDis = roundDistance(averageDistance, true)

        viewBinding.h.d.text = formatDistance(aveDis)

        viewBinding.h.c.progress = 100
    }

    // Maps slider progress onto a logarithmic scale between 1 and the average distance
    private fun updateDistanceFromSlider(progress: Int, averageDistance: Double) {

        // Reads the bar's own progress rather than the argument; inside the listener the two are
        // equal.
        if (viewBinding.h.c.progress == 100) {

            viewBinding.h.d.text = formatDistance(roundDistance(averageDistance, true))

        } else {

            val multiplier = averageDistance - 1
            val divisor = 499

            val progressPercentageDecimal = progress.toDouble() / 100

            // This is 500^p for p = progress / 100, which gives 1 at progress 0. Subtracting 1 and
            // dividing by 499 gives a fraction from 0 to about 0.94 at 99. Example: progress 50
            // gives about 22.36 and a fraction of about 0.0428, so an average of 101 yields 4.28
            // before conversion.
            val logGrowth = Math.exp(progressPercentageDecimal * Math.log(500.0))

            // The 1 is added after unit conversion, so progress 0 gives the converted 0 plus 1.
            // The presenter receives the floored value, while the label truncates the same value.
            val newDistance = roundDistance(multiplier * ((logGrowth - 1) / divisor), false) + 1

            viewBinding.h.d.text = formatDistance(newDistance)

            presenter.updateDistance(Math.floor(newDistance))
        }
    }

    override fun onResume() {
        super.onResume()
        presenter.initDistanceValue()
        hideLoader()
    }

    /**
     * ABV Things
     */

    override fun setABVSlider(minABV: Double, maxABV: Double) {

        // Labels start at the raw bounds and the thumbs at 0 and 100. The listener truncates each
        // thumb value to an integer and maps it linearly onto minABV..maxABV.
        viewBinding.c.c.text = String.format(NNSettingsString("AleFilterABVPercentageFormat"), minABV.toString())

        viewBinding.c.b.text = String.format(NNSettingsString("AleFilterABVPercentageFormat"), maxABV.toString())

        viewBinding.c.d.setProgress(0.0F, 100.0F)

        viewBinding.c.d.setOnRangeChangedListener(object: OnRangeChangedListener {

            override fun onRangeChanged(
                view: RangeSeekBar,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {

                // Example: with min 3.0 and max 8.0, a left thumb at 40.7 gives 5.0 * 40 / 100 +
                // 3.0 = 5.0. The rounded pair goes to the presenter before the labels change.
                val newMinVal = roundABV(((maxABV - minABV) * leftValue.toInt()) / 100 + minABV)
                val newMaxVal = roundABV(((maxABV - minABV) * rightValue.toInt()) / 100 + minABV)

                presenter.updateABV(newMinVal, newMaxVal)

                viewBinding.c.c.text = String.format(NNSettingsString("AleFilterABVPercentageFormat"), newMinVal.toString())

                viewBinding.c.b.text = String.format(NNSettingsString("AleFilterABVPercentageFormat"), newMaxVal.toString())
            }

            override fun onStartTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {}

            override fun onStopTrackingTouch(view: RangeSeekBar?, isLeft: Boolean) {}
        })
    }

    private fun roundABV(ABV: Double): Double {
        // Rounds to one decimal with Math.rint, which takes the even neighbour on exact halves, so
        // 4.25 becomes 42.5, then 42, then 4.2.
        return Math.rint(ABV * 10) / 10
    }

    override fun resetABVSlider(minABV: Double, maxABV: Double) {

        viewBinding.c.c.text = String.format(NNSettingsString("AleFilterABVPercentageFormat"), minABV.toString())

        viewBinding.c.b.text = String.format(NNSettingsString("AleFilterABVPercentageFormat"), maxABV.toString())

        viewBinding.c.d.setProgress(0.0F, 100.0F)
    }

    override fun resetAleTypes() {
        // aleTypesAdapter is lateinit, so this throws if it is called before setUpRecycler has
        // created it.
        aleTypesAdapter.clearCheckBoxes()
    }

    override fun createPresenter() = AleFiltersPresenter()
}
