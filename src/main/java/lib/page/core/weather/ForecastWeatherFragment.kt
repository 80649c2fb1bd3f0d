/*
 * Shows the hourly and daily weather forecast for a location, along with a native ad and
 * yesterday's stored temperatures. onCreateView inflates the layout, parses the ad config from
 * Firebase Remote Config and copies the coordinates out of the arguments. onViewCreated then sets
 * up the ad view and starts the forecast load, so initAd has to run before initView. getForecast
 * waits until the fragment is started, fills yesterday's fields from preferences and fires two
 * Retrofit calls whose bodies become a HourlyAdapter and a DailyAdapter. Event bus registration is
 * tied to onStart and onStop.
 */
package lib.page.core.weather

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import java.util.ArrayList
import lib.page.core.EventBus
import lib.page.core.PrefsStore2
import lib.page.core.R
import lib.page.core.Subscribe
import lib.page.core.AppContextHolder
import lib.page.core.ad.nativead.rect.NativeAdmobView
import lib.page.core.databinding.FragmentForecastBinding
import lib.page.core.databinding.ItemWeatherDailyBinding
import lib.page.core.databinding.ItemWeatherHourlyBinding
import lib.page.core.util.CLog
import lib.page.core.util.FirebaseOpenAdConfig
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ForecastWeatherFragment: Fragment() {
    companion object{
        /**
         * Stores the coordinates under the keys "lon" and "lat", which onCreateView reads back
         * into the fields.
         */
        fun newInstance(lon : Double, lat:Double) : ForecastWeatherFragment{
            return ForecastWeatherFragment().apply {
                val bundle = Bundle().apply {
                    putDouble("lon", lon)
                    putDouble("lat", lat)
                }
                arguments = bundle
            }
        }

        /**
         * With no arguments, onCreateView leaves lat and lon at 0.0, so the forecast is requested
         * for those coordinates.
         */
        fun newInstance() : ForecastWeatherFragment{
            return ForecastWeatherFragment()
        }
    }

    lateinit var binding: FragmentForecastBinding
    /**
     * Set by initAd and read by initView; if it is still null when initView runs, the ad view is
     * hidden.
     */
    var openAdConfig : FirebaseOpenAdConfig? = null
    var lat: Double = 0.0
    var lon: Double = 0.0

    @Subscribe
    fun getLocationEvent(event: LocationEvent){

    }

    /**
     * Reads the JSON stored under "<segment>_open_ad" and parses it with Gson into openAdConfig.
     * It reads straight after applying the settings without fetching, so it sees whatever values
     * Remote Config already holds.
     */
    fun initAd(){
        val remoteConfig = FirebaseRemoteConfig.getInstance()
        val configSettings = FirebaseRemoteConfigSettings.Builder()
            .build()
        remoteConfig.setConfigSettingsAsync(configSettings)
        // The last package segment names the config entry; the replace result is not used
        var keyString = AppContextHolder.appContext.packageName.split(".").last().also{
            it.replace("2","")
        }

        var openAdConfigure = remoteConfig.getString(keyString+"_open_ad")
        CLog.d("tester", "openAdConfigure    " +openAdConfigure.length)
        openAdConfig = Gson().fromJson(openAdConfigure, FirebaseOpenAdConfig::class.java)
    }

    fun initView() {
        binding.hourlyForecastList.layoutManager = LinearLayoutManager(requireContext())
            .apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        // With no config the ad view is hidden. With a config but no "delivery_weather_mid" entry,
        // nothing is loaded and the view keeps the visibility it has in the layout.
        openAdConfig?.let {
            val nativeAd = it.interstitionNativeAd?.keyset?.get("delivery_weather_mid")
            nativeAd?.let { nativeId -> binding.rectNativeAdView.loadNativeAd(
                nativeId,
                object: NativeAdmobView.LoadCallback{
                    // After a load request, visibility follows the outcome, so a failed ad takes
                    // no space.
                    override fun onFail() {
                        binding.rectNativeAdView.visibility = View.GONE
                    }

                    override fun onLoaded() {
                        binding.rectNativeAdView.visibility = View.VISIBLE
                    }
                }
            )}
        } ?: run {
            binding.rectNativeAdView.visibility = View.GONE
        }
    }

    fun getForecast(lat: Double, lon: Double){
        // The block starts only once the lifecycle reaches STARTED, so the binding created in
        // onCreateView already exists.
        lifecycleScope.launchWhenStarted {
            CLog.d("startJob")
            PrefsStore2.getString("YESTERDAY_WEATHER", null)?.let {
                // The stored value is colon-separated; field 2 is shown as the maximum and field 3
                // as the minimum, so "a:b:25:14" puts 25 in max and 14 in min.
                val yesterWetherInfo = it.split(":")
                binding.minTempField.text = yesterWetherInfo[3]
                binding.maxTempField.text = yesterWetherInfo[2]
            } ?: run {
                // With nothing stored, the whole yesterday block is hidden instead.
                binding.yesterdayLayout.visibility = View.GONE
            }

            try {
                CLog.d("DEVTEST_WEATHER", "LAT :: $lat, LON :: $lon")
                // The adapters show the values as they come, so the forecasts are asked in the user's unit.
                val apiKey = PrefsStore2.getString("KEY_OPEN_WEATHER_MAP", WeatherConnection.W_API_KEY)
                    .let { if (it.isNullOrEmpty()) WeatherConnection.W_API_KEY else it }
                val units = if (PrefsStore2.getInt(LocationUtils.TEMP_CELSIUS, "WEATHER_USER_SETTING_IS_CELSIUS") == LocationUtils.TEMP_CELSIUS) "metric" else "imperial"
                val service = WeatherConnection.getConn().create(WeatherConnection.OpenWeatherService::class.java)
                // Both requests are enqueued independently, so either list can be filled first, or
                // only one of them.
                service.getForecastHourly(WeatherConnection.getLanguage(), apiKey, lat, lon, units, 24).enqueue(object : Callback<HourlyForecastModel> {
                    override fun onResponse(call: Call<HourlyForecastModel>, response: Response<HourlyForecastModel>) {
                        // The reply can arrive after the view is gone, and the view check skips
                        // the adapter then. A null body leaves the list as it was.
                        response.body()?.let { if (view != null) binding.hourlyForecastList.adapter = HourlyAdapter(it.list) }
                    }

                    override fun onFailure(call: Call<HourlyForecastModel>, t: Throwable) {}
                })
                service.getForecastDaily(WeatherConnection.getLanguage(), apiKey, lat, lon, units).enqueue(object : Callback<DailyForecastModel> {
                    override fun onResponse(call: Call<DailyForecastModel>, response: Response<DailyForecastModel>) {
                        response.body()?.let { if (view != null) binding.dailyForecastList.adapter = DailyAdapter(it.list) }
                    }

                    override fun onFailure(call: Call<DailyForecastModel>, t: Throwable) {}
                })
            }catch (e: Exception){
                e.printStackTrace()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; the root is returned for the fragment to attach.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_forecast, null, false)
        initAd()
        arguments?.let {
            lat = it.getDouble("lat")
            lon = it.getDouble("lon")
        }
        return binding.root
    }

    override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }

    override fun onStart() {
        // Registering here and unregistering in onStop means subscriber methods get events only
        // while the fragment is started.
        EventBus.getDefault().register(this)
        super.onStart()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        getForecast(lat, lon)
    }

    /**
     * One row per hourly entry, in the order the response listed them.
     */
    class HourlyAdapter(val list: ArrayList<HourlyForecastModel.WeatherModel>) :
        RecyclerView.Adapter<HourlyAdapter.ViewHolder>(){
        class ViewHolder(val binding: ItemWeatherHourlyBinding) : RecyclerView.ViewHolder(binding.root){

        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            list[position].let { model ->
                holder.binding.dateField.text = LocationUtils.convertTime(model.dt)

                // The drawable is looked up by the name "w" followed by the first weather entry's
                // icon code.
                holder.binding.iconField.setImageResource(WeatherConnection.getDrawableResourceByName("w${model.weather[0].icon}"))
                // toInt truncates toward zero, so 21.8 shows as 21° and -3.6 as -3°.
                holder.binding.tempField.text ="${model.main.temp.toInt()}°"
                // pop is a fraction, so 0.37 becomes 37%.
                holder.binding.popField.text = "${(model.pop * 100).toInt()}%"
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Inflated against the parent for its layout params but not attached, because
            // RecyclerView attaches rows itself.
            return ViewHolder(ItemWeatherHourlyBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_weather_hourly, parent, false)))
        }
    }

    class DailyAdapter(val list : ArrayList<DailyForecastModel.WeatherModel>) : RecyclerView.Adapter<DailyAdapter.ViewHolder>(){
        class ViewHolder(val binding : ItemWeatherDailyBinding) : RecyclerView.ViewHolder(binding.root){

        }


        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            list[position].let { model ->
                LocationUtils.convertDate(model.dt).split(":").let {
                    holder.binding.dateField.text = it[0]

                    // The first row is labelled with the w_today string instead of a weekday name,
                    // but it still gets the weekday colour below.
                    if (position != 0){
                        holder.binding.dayField.text = LocationUtils.convertDayOfWeek(it[1])
                    }else{
                        holder.binding.dayField.setText(R.string.w_today)
                    }

                    holder.binding.dayField.setTextColor(LocationUtils.convertDayOfWeekColor(it[1]))
                    holder.binding.dateField.setTextColor(LocationUtils.convertDayOfWeekColor(it[1]))
                }


                holder.binding.iconField.setImageResource(WeatherConnection.getDrawableResourceByName("w${model.weather[0].icon}"))
                // Both temperatures truncate like the hourly ones, so a max of 18.9 and a min of
                // 7.2 show as 18° and 7°.
                holder.binding.maxTempField.text = "${model.temp.max.toInt()}°"
                holder.binding.minTempField.text = "${model.temp.min.toInt()}°"
                holder.binding.popField.text = "${(model.pop * 100).toInt()}%"
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(ItemWeatherDailyBinding.bind(LayoutInflater.from(parent.context).inflate(R.layout.item_weather_daily, parent, false)))
        }

    }
}
