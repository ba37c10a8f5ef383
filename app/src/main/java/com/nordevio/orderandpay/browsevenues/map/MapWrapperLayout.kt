package com.nordevio.orderandpay.browsevenues.map

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

/**
 * A layout wrapping a map that forwards touch events to the view of the
 * currently shown InfoWindow, so that the InfoWindow's children can react to them.
 */
class MapWrapperLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {
    /**
     * The map this layout is attached to.
     */
    var map: GoogleMap? = null

    /**
     * The InfoWindow is backed by a marker. This field holds a reference to
     * this marker.
     */
    var infoWindowMarker: Marker? = null

    /**
     * A reference to the InfoWindow (not InfoWindowAdapter) view currently
     * shown.
     */
    var infoWindowView: View? = null

    /**
     * A pixel offset between the view (InfoWindowAdapter) and the base of the
     * InfoWindow.
     */
    var infoWindowOffset: Int = 0

    /**
     * This runs before any child handles the event, so a shown InfoWindow gets the first chance to
     * consume a touch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val map = map

        // Make sure all needed data is available.
        val infoWindow = infoWindowView
        val infoWindowMarker = infoWindowMarker
        // With no shown InfoWindow, no map or no InfoWindow view, there is nothing to forward to,
        // so normal dispatch applies.
        if (!(infoWindowMarker?.isInfoWindowShown == true && map != null && infoWindow != null)) {
            return super.dispatchTouchEvent(ev)
        }

        // Get a marker position on the screen.
        val markerScreenPosition = map.projection.toScreenLocation(infoWindowMarker.position)

        // Make a copy of the MotionEvent and adjust it's location
        // so it is relative to the infoWindow left top corner.
        val copyEv = MotionEvent.obtain(ev)
        // The InfoWindow is centred above the marker, so its top-left corner is at (markerX -
        // width/2, markerY - height - offset). For example, with the marker at (300, 500), a
        // 200x100 view and an offset of 20, a touch at (250, 420) becomes (50, 40). The copy
        // leaves the original event unchanged for the fallback dispatch.
        copyEv.offsetLocation(
            (-markerScreenPosition.x + (infoWindow.width / 2)).toFloat(),
            (-markerScreenPosition.y + infoWindow.height + infoWindowOffset).toFloat()
        )

        // Dispatch the adjusted MotionEvent to the infoWindow.
        // If the infoWindow consumed the event, return true.
        // Otherwise, fall back to the default dispatching.
        val handled = infoWindow.dispatchTouchEvent(copyEv)
        copyEv.recycle()
        return handled ||
                super.dispatchTouchEvent(ev)
    }
}
