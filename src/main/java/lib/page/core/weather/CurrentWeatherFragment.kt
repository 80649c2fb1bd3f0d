/*
 * Fetches the current weather at a coordinate from the weather service and fills the view binding.
 * On success it swaps in a forecast child fragment for the same place. The last model and forecast
 * place are kept, so a unit change redraws both without a new current-weather request. EventBus
 * handlers are registered only between onStart and onStop, so location and unit events reach the
 * fragment only while it is started.
 */
package lib.page.core.weather

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import lib.page.core.EventBus
import lib.page.core.PrefsStore2
import lib.page.core.R
import lib.page.core.Subscribe
import lib.page.core.databinding.FragmentCurrentWeatherBinding
import org.greenrobot.eventbus.ThreadMode
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The current weather that WeatherActivity shows: at the coordinates it is given (a sample place,
 * then with the location prompt, or the IP location), or, made with [newInstance], at the place of the
 * next LocationEvent.
 */
class CurrentWeatherFragment : Fragment() {
    /** Hides the weather screen's setting guide. */
    class GuideHideEvent

    companion object {
        /**
         * With no arguments, onViewCreated loads nothing, and the first LocationEvent received
         * while started triggers the request.
         */
        fun newInstance() = CurrentWeatherFragment()

        /**
         * The sample flag also puts SampleWeatherFragment into container_sample.
         */
        fun newInstanceSample(lat: Double, lon: Double) = at(lat, lon, true)

        fun newInstanceGeoIp(lat: Double, lon: Double) = at(lat, lon, false)

        private fun at(lat: Double, lon: Double, sample: Boolean) = CurrentWeatherFragment().apply {
            arguments = Bundle().apply {
                putDouble("lat", lat)
                putDouble("lon", lon)
                putBoolean("sample", sample)
            }
        }
    }

    /**
     * Set in onCreateView; show writes through it, so show must run only while a view exists.
     */
    lateinit var binding: FragmentCurrentWeatherBinding
    /**
     * The last model shown, redrawn when the unit changes.
     */
    private var weather: WeatherModel? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentCurrentWeatherBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: return
        if (args.getBoolean("sample")) {
            childFragmentManager.beginTransaction().replace(R.id.container_sample, SampleWeatherFragment.newInstance()).commit()
        }
        load(args.getDouble("lat"), args.getDouble("lon"))
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    /**
     * MAIN delivers on the main thread, which both handlers need because they touch views or the
     * child fragment manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getLocationEvent(ev: LocationEvent) = load(ev.latitude, ev.longitude)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getTempTypeChangeEvent(ev: TempTypeChangeEvent) {
        weather?.let { show(it) }
        forecastAt?.let { showForecast(it[0], it[1]) }
    }

    /**
     * Null until a response succeeds; index 0 is the latitude and 1 the longitude.
     */
    private var forecastAt: DoubleArray? = null

    /** The hourly and daily forecasts at the place shown, asked again in the unit the user chose. */
    private fun showForecast(lat: Double, lon: Double) {
        forecastAt = doubleArrayOf(lat, lon)
        // commitAllowingStateLoss lets this run from a network callback even after the fragment's
        // state has been saved.
        childFragmentManager.beginTransaction().replace(R.id.container_forecast, ForecastWeatherFragment.newInstance(lon, lat)).commitAllowingStateLoss()
    }

    /** Asks for the weather in Celsius (LocationUtils.getTemp converts for the user's choice). */
    fun load(lat: Double, lon: Double) {
        // A stored key wins; an absent or empty one falls back to the built-in key.
        val apiKey = PrefsStore2.getString("KEY_OPEN_WEATHER_MAP", WeatherConnection.W_API_KEY)
        WeatherConnection.getConn().create(WeatherConnection.OpenWeatherService::class.java)
            .getCurrentWeather(WeatherConnection.getLanguage(), if (apiKey.isNullOrEmpty()) WeatherConnection.W_API_KEY else apiKey, lat, lon, "metric")
            .enqueue(object : Callback<WeatherModel> {
                override fun onResponse(call: Call<WeatherModel>, response: Response<WeatherModel>) {
                    // A response without a body, such as an HTTP error, is dropped.
                    val body = response.body() ?: return
                    // With no view the binding would point at a destroyed layout, so the result is
                    // ignored.
                    if (view == null) return
                    show(body)
                    showForecast(lat, lon)
                }

                // The last weather shown stays.
                override fun onFailure(call: Call<WeatherModel>, t: Throwable) {}
            })
    }

    private fun show(model: WeatherModel) {
        weather = model
        binding.tempField.text = "${LocationUtils.getTemp(model.main.temp)}°"
        // An empty condition list or a missing wind leaves the earlier text in place.
        model.weather.getOrNull(0)?.let {
            // The icon code prefixed with w names the drawable.
            binding.iconField.setImageResource(WeatherConnection.getDrawableResourceByName("w${it.icon}"))
            binding.descField.text = it.description
        }
        model.wind?.let {
            binding.windField.text = getString(R.string.weather_wind, LocationUtils.convertDegreeToCardinalDirection(it.deg), it.speed)
        }
        binding.updateField.text = LocationUtils.getCurrentDate()
    }
}
