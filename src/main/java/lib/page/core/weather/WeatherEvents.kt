package lib.page.core.weather

/** Asks the weather screen for the location permission (its denial count decides how). */
class PermissionLocationEvent

/** Asks the weather screen for the location permission at once. */
class CallPermissionLocationEvent

/** The weather shows a sample place, as no location could be had. */
class SampleLocationEvent(val latitude: Double, val longitude: Double)

/** The weather shows the place the IP location service gave. */
class GeoIpLocationEvent(val latitude: Double, val longitude: Double)

/** The user switched between Celsius and Fahrenheit. */
class TempTypeChangeEvent
