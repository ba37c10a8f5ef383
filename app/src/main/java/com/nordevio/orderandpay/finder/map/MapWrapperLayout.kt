package com.nordevio.orderandpay.finder.map

import android.content.Context
import android.os.RemoteException
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout

import com.google.android.gms.maps.model.RuntimeRemoteException

import k.g.a.a.h.f.a
import k.g.a.a.h.f.c
import k.g.a.a.h.f.i

/**
 * Lets touches reach a view drawn as a marker's info window, which the map would otherwise
 * consume.
 */
class MapWrapperLayout : RelativeLayout {

  private var map: k.g.a.a.j.b? = null
  private var info: View? = null
  private var marker: k.g.a.a.j.i.b? = null
  var markerYOffset: Int = 0

  /**
   * Must be called before we can route the touch events
   */
  fun init(map: k.g.a.a.j.b, markerYOffset: Int) {
    this.map = map
    this.markerYOffset = markerYOffset
  }

  /**
   * Best to call this when an info window needs to be displayed on the map.
   */
  fun setMarkerWithInfoWindow(marker: k.g.a.a.j.i.b, infoWindow: View) {
    this.marker = marker
    this.info = infoWindow
  }

  /**
   * The info window gets the first chance at a touch only while it is shown and both map and
   * window are set. In every other case the touch dispatches normally.
   */
  override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
    val map = this.map
    val infoWindow = this.info
    val marker = this.marker
    if (marker != null) {
      // Asks the marker's delegate whether its info window is currently shown
      val infoWindowShown = try {
        val delegate: a = marker.a as i
        val parcel = delegate.zza(13, delegate.zza())
        val shown = c.zza(parcel)
        parcel.recycle()
        shown
      } catch (e: RemoteException) {
        // The checked RemoteException is rethrown unchecked, so it propagates out of touch
        // dispatch.
        throw RuntimeRemoteException(e)
      }
      if (infoWindowShown && map != null && infoWindow != null) {
        val point = map.getProjection().toScreenLocation(marker.getPosition())

        // Translate the touch into the info window's own coordinates
        val copyEv = MotionEvent.obtain(ev)
        // The window is centred above the marker, raised by markerYOffset. For a marker at (300,
        // 500), a 200x100 window and an offset of 20, the shift is (-200, -380), so a touch at
        // (300, 400) becomes (100, 20).
        copyEv.offsetLocation(
            (-point.x + (infoWindow.width / 2)).toFloat(),
            (-point.y + infoWindow.height + markerYOffset).toFloat())

        val handled = infoWindow.dispatchTouchEvent(copyEv)
        copyEv.recycle()
        return if (handled) {
          true
        } else {
          super.dispatchTouchEvent(ev)
        }
      }
    }

    return super.dispatchTouchEvent(ev)
  }

  constructor(context: Context) : super(context) {}

  constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

  constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {}
}
