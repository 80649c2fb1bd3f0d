/*
 * Event payload with coordinates, plus the source Location when built from one.
 */
package lib.page.core.weather

import android.location.Location

class LocationEvent(
	var latitude: Double,
	var longitude: Double
) {

	var location : Location? = null

	constructor(location: Location) : this(location.latitude, location.longitude) {
		this.location = location
	}
}
