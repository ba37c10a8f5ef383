package utils

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import app.AppContext
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import permissions.PermissionHelper

/**
 * The user's location through Play services: the location settings are checked first (a
 * ResolvableApiException asks the user to turn location on), then the last known location is read.
 * Without the location permission the lookup fails at once.
 */
object LocationHelper {

    enum class LocationState { ON, OFF, NO_PERMISSION }

    /** The last location found; null until one is. */
    var lastLocation: Location? = null
        private set

    /** The same as [getLocationState], read as a property. */
    val locationState: LocationState @JvmName("currentLocationState") get() = getLocationState()

    fun getLocationState(): LocationState = when {
        !PermissionHelper.checkGrantedPermission(Manifest.permission.ACCESS_FINE_LOCATION) -> LocationState.NO_PERMISSION
        (AppContext.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager).isLocationEnabled -> LocationState.ON
        else -> LocationState.OFF
    }

    fun getCurrentLocation(onSuccess: (Location?) -> Unit) = getCurrentLocation(onSuccess) {}

    fun getCurrentLocation(onSuccess: (Location?) -> Unit, onFailure: (Exception) -> Unit) {
        if (!PermissionHelper.checkGrantedPermission(Manifest.permission.ACCESS_FINE_LOCATION)) {
            return onFailure(SecurityException("no location permission"))
        }
        val context = AppContext.getContext()
        val request = LocationRequest.Builder(Priority.PRIORITY_BALANCED_POWER_ACCURACY, 10_000).build()
        try {
            LocationServices.getSettingsClient(context)
                .checkLocationSettings(LocationSettingsRequest.Builder().addLocationRequest(request).build())
                .addOnSuccessListener {
                    LocationServices.getFusedLocationProviderClient(context).lastLocation
                        .addOnSuccessListener { location -> location?.let { lastLocation = it }; onSuccess(location) }
                        .addOnFailureListener(onFailure)
                }
                .addOnFailureListener(onFailure)
        } catch (e: SecurityException) {
            onFailure(e)
        }
    }
}
