/*
 * Forwards touches to a custom info window view while that marker's window is open. Until init and
 * setMarkerWithInfoWindow have supplied the map, marker and view, touches pass through unchanged.
 */
package com.nordevio.orderandpay.venues.map

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker

class MapWrapperLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

	private var map: GoogleMap? = null
	private var bottomOffsetPixels: Int = 0
	private var marker: Marker? = null
	private var infoWindow: View? = null
	
	fun init(map: GoogleMap, bottomOffsetPixels: Int) {
		this.map = map
		this.bottomOffsetPixels = bottomOffsetPixels
	}

	fun setMarkerWithInfoWindow(marker: Marker, infoWindow: View) {
		this.marker = marker
		this.infoWindow = infoWindow
	}
	
	override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
		val map = map ?: return super.dispatchTouchEvent(ev)
		val infoWindow = infoWindow ?: return super.dispatchTouchEvent(ev)
		val marker = marker ?: return super.dispatchTouchEvent(ev)
		
		if (marker.isInfoWindowShown) {
			// Get the marker location in screen space
			val point = map.projection.toScreenLocation(marker.position)
			val copy = MotionEvent.obtain(ev)
			// This moves the marker point to the window's horizontal centre, offset pixels below
			// its bottom: for a 200×100 window, a marker at (300,500) and an offset of 20, that
			// touch maps to (100,120).
			val x = infoWindow.width / 2 - point.x
			val y = infoWindow.height - point.y + bottomOffsetPixels

			// Offset event point coordinates to match the info window
			copy.offsetLocation(x.toFloat(), y.toFloat())
			// Dispatch the offset event
			val handled = infoWindow.dispatchTouchEvent(copy)
			copy.recycle()
			// The map still receives the original event when the window does not consume it.
			return handled || super.dispatchTouchEvent(ev)
		}
		
		return super.dispatchTouchEvent(ev)
	}
}
