/*
 * Shows a screen asking the user to allow location access and reports the user's choice.
 * onCreateView inflates the data-bound layout and logs that the prompt was shown. onViewCreated
 * then wires the allow button, so a click logs an allow event and posts a PermissionLocationEvent
 * on the default EventBus.
 */
package lib.page.core.weather

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment

import lib.page.core.EventBus
import lib.page.core.R
import lib.page.core.databinding.FragmentSampleWeatherBinding
import lib.page.core.util.EventLogger
import lib.page.core.util.ViewExtensions

/**
 * 위치정보 허용을 요청하는 Fragment
 */
class SampleWeatherFragment : Fragment() {
    /**
     * Assigned in onCreateView, so it must not be read before the view exists.
     */
    lateinit var binding: FragmentSampleWeatherBinding
    var lat: Double = 0.0
    var lon: Double = 0.0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with no parent and attachToParent false; the Fragment attaches the returned
        // root itself.
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_sample_weather,
            null,
            false
        )
        // Logged on every view creation, so recreating the view logs it again.
        EventLogger.sendEventLog("request_permission_location")

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // with(ViewExtensions) brings the onThrottleClick extension into scope for the button
        // below.
        with(ViewExtensions) {
            binding.locationAllow.onThrottleClick {
                EventLogger.sendEventLog("allow_permission_location")
                // This fragment asks for no permission itself; whatever subscribes to this event
                // on the default bus does that.
                EventBus.getDefault().post(PermissionLocationEvent())
            }
        }
    }

    companion object {
        fun newInstance(): SampleWeatherFragment {
            return SampleWeatherFragment()
        }
    }
}
