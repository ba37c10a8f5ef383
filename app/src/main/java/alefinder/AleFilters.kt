package alefinder

import ales.AlesRepository
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.nordevio.orderandpay.databinding.ItemAleTypeBinding
import com.nordevio.orderandpay.order.menu.model.ProductColourDot
import extensions.layoutInflater
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import mvp.ActivityView
import mvp.BasePresenter
import session.AppSession
import settings.NNSettingsList
import utils.LocationHelper

/** The ale filters: the ale types, the ABV range and the distance slider, and the finder they open. */
interface AleFiltersView : ActivityView {
    fun continueSetup()
    fun goToAleFilterFinder()
    fun setUpRecycler(itemColours: List<ProductColourDot>)
    fun setDistanceSlider(averageDistance: Double?)
    fun resetDistanceSlider(averageDistance: Double)
    fun setABVSlider(minABV: Double, maxABV: Double)
    fun resetABVSlider(minABV: Double, maxABV: Double)
    fun resetAleTypes()
}

/** An ale type ticked or unticked: its index in the setting `AleFinderAleTypes`. */
interface AleTypeClickListener {
    fun aleTypeClicked(aleType: Int)
}

/**
 * The ale filters. The ales chosen (`AppSession.selectedAles`) are those of the ticked types (every type while
 * none is) within the ABV range; the distance limit is `AppSession.filterDistance` in miles, -1 for none.
 */
class AleFiltersPresenter : BasePresenter<AleFiltersView>() {
    private val scope = MainScope()
    private val types = mutableSetOf<Int>()
    private var minAbv = 0.0
    private var maxAbv = 0.0
    private var abvRange = 0.0..0.0

    /** Downloads the ales (and the pubs with ales on, when not known yet), then sets the screen up. */
    fun init() {
        scope.launch {
            AlesRepository.ales()
            if (AppSession.pubsWithActiveAles.isEmpty()) AlesRepository.getPubsWithActiveAles()
            view?.continueSetup()
        }
    }

    fun initAleTypesList() {
        view?.setUpRecycler(NNSettingsList("AleFinderAleTypes", ProductColourDot::class.java))
    }

    fun initABVValues() {
        minAbv = AppSession.alesList.minOfOrNull { it.abv } ?: 0.0
        maxAbv = AppSession.alesList.maxOfOrNull { it.abv } ?: 0.0
        abvRange = minAbv..maxAbv
        applySelection()
        view?.setABVSlider(minAbv, maxAbv)
    }

    /** The slider runs up to the pubs' average distance (in metres) from the user; without a location it is off. */
    fun initDistanceValue() {
        view?.setDistanceSlider(averageDistance())
    }

    private fun averageDistance(): Double? {
        val location = LocationHelper.lastLocation ?: return null
        return AppSession.pubsWithActiveAles.map { it.location.distanceTo(location).toDouble() }.takeIf { it.isNotEmpty() }?.average()
    }

    fun updateFilters(aleType: Int) {
        if (!types.remove(aleType)) types.add(aleType)
        applySelection()
    }

    fun updateABV(min: Double, max: Double) {
        abvRange = min..max
        applySelection()
    }

    fun updateDistance(distance: Double) {
        AppSession.filterDistance = distance
    }

    fun clearFilterValues() {
        types.clear()
        abvRange = minAbv..maxAbv
        AppSession.filterDistance = -1.0
        applySelection()
    }

    fun clearFilterViews() {
        val view = view ?: return
        view.resetAleTypes()
        view.resetABVSlider(minAbv, maxAbv)
        averageDistance()?.let(view::resetDistanceSlider)
    }

    private fun applySelection() {
        AppSession.selectedAles.clear()
        AppSession.selectedAles.addAll(AppSession.alesList.filter { (types.isEmpty() || it.type in types) && it.abv in abvRange })
    }
}

/** The ale types, each with its box, colour and name; a tap ticks or unticks it and tells [listener]. */
class AleTypesAdapter(private val itemColours: List<ProductColourDot>, private val listener: AleTypeClickListener) :
    RecyclerView.Adapter<AleTypesAdapter.Holder>() {
    class Holder(val binding: ItemAleTypeBinding) : RecyclerView.ViewHolder(binding.root)

    private val ticked = mutableSetOf<Int>()

    fun clearCheckBoxes() {
        ticked.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = itemColours.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(ItemAleTypeBinding.inflate(parent.layoutInflater(), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) = with(holder.binding) {
        val type = itemColours[position]
        aleTypeName.text = type.text
        aleTypeColour.setBackgroundColor(type.colour)
        aleTypeCheckbox.isChecked = position in ticked
        root.setOnClickListener {
            if (!ticked.remove(position)) ticked.add(position)
            aleTypeCheckbox.isChecked = position in ticked
            listener.aleTypeClicked(position)
        }
    }
}
