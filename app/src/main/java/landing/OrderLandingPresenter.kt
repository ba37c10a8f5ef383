package landing

import android.app.Activity
import android.location.Location
import com.google.android.gms.common.api.ResolvableApiException
import com.nordevio.orderandpay.order.orderlanding.OrderLandingActivity
import mvp.ActivityView
import mvp.BasePresenter

class OrderLandingPresenter : BasePresenter<ActivityView>()

/** A location was found: the order landing shows the venues near it. */
class LocationSuccessCallback(private val activity: OrderLandingActivity) : (Location?) -> Unit {
    override fun invoke(location: Location?) = activity.loadLocationFragment()
}

/** No location: the user is asked to turn location on where that can be resolved, else the no-location screen shows. */
class LocationFailureCallback(private val activity: OrderLandingActivity) : (Exception) -> Unit {
    override fun invoke(error: Exception) {
        if (error is ResolvableApiException) error.startResolutionForResult(activity as Activity, 2032)
        else activity.loadNoLocationFragment()
    }
}
