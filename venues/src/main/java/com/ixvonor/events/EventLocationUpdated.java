package com.ixvonor.events;

/** Posted when the device location changes; the location is AppDataManager.getCurrentLocation(). */
public class EventLocationUpdated {
}
