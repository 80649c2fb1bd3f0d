/*
 * Shows a bottom sheet that asks for the `READ_PHONE_STATE` permission. `onCreateView` tints the
 * confirm button by matching the host package name and sets up three actions. "Later" stores a
 * timestamp and closes the sheet. Confirm either requests the permission or opens the app's system
 * settings page, and a tap on the whole content area does the same as confirm. `onResume` closes
 * the sheet once the permission is granted, and `onDismiss` logs an event and then runs the
 * `onDismiss` callback.
 */
package lib.page.core.permissions

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt

import lib.page.core.AppContextHolder
import lib.page.core.PrefsStore2
import lib.page.core.R
import lib.page.core.databinding.BottomSheetCallBinding
import lib.page.core.util.BaseCoreBottomSheetDialog
import lib.page.core.util.EventLogger
import lib.page.core.util.ViewExtensions.onThrottleClick

class CallPermissionBottomSheetDialog : BaseCoreBottomSheetDialog() {

    var _binding: BottomSheetCallBinding? = null
    val binding get() = _binding!!

    companion object {
        private val REQ_ONLY_OVERLAY = "reqOnlyOverlay"
        val AUTO_START = "autoStart"
    }
    /**
     * Invoked from `onDismiss` after the base dismissal has run, whatever closed the sheet.
     */
    var onDismiss: (() -> Unit)? = null

    /**
     * The property `onDismiss` already produces a JVM setter called `setOnDismiss` with the same
     * parameter type. Renaming this function for the JVM avoids a signature clash and lets Java
     * callers use `setOnDismissListener`.
     */
    @JvmName("setOnDismissListener")
    fun setOnDismiss(listener: () -> Unit) {
        onDismiss = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):
            View {
        _binding = BottomSheetCallBinding.inflate(inflater, container, false)

        // Taps outside the sheet do not close it. Only "later", a granted permission or other
        // dismissals do.
        dialog?.setCanceledOnTouchOutside(false)

        val text = getString(lib.page.core.R.string.txt_later)

        binding.btnLater.visibility = View.VISIBLE
        // The underline covers the whole label, from index 0 to its length.
        binding.btnLater.text = SpannableString(text).apply {
            setSpan(UnderlineSpan(), 0, text!!.length, 0)
        }
        binding.btnLater.onThrottleClick {
            // Records in `PrefsStore2` the time the user chose "later", in milliseconds since the
            // epoch.
            PrefsStore2.setLong("REG_DAILY_PHONE_PERMISSION", System.currentTimeMillis())
            dismissAllowingStateLoss()
        }

        // Any failure while theming is caught, so the sheet still appears with the layout's
        // default button background.
        try {
            val packageName = requireActivity().packageName

            // Checked in order and the first substring match wins; unknown packages get the
            // wordbit theme. The melsara and weather branches also recolor the title.
            val drawableResId = when {
                packageName.contains("wordbit") -> R.drawable.theme_wordbit
                packageName.contains("bitbible") -> R.drawable.theme_bible
                packageName.contains("dydbook") -> R.drawable.theme_bible
                packageName.contains("quicktanakh") -> R.drawable.theme_bible
                packageName.contains("quickquran") -> R.drawable.theme_bible
                packageName.contains("melsara") -> {binding.textTitle.setTextColor(
                    "#8c87fb".toColorInt()
                );R.drawable.theme_yessi};
                // For example, a package name containing both "weather" and "tmtm" gets the tmtm
                // theme and keeps the default title color, because the "tmtm" branch is checked
                // first.
                packageName.contains("tmtm") -> R.drawable.theme_tmtm
                packageName.contains("tesbit") -> R.drawable.theme_tmtm
                packageName.contains("examebit") -> R.drawable.theme_tmtm
                packageName.contains("weather") -> {binding.textTitle.setTextColor("#424242".toColorInt());R.drawable.theme_weather};
                packageName.contains("joymemory") -> R.drawable.theme_hanja
                else -> R.drawable.theme_wordbit
            }

            binding.btnDone.setBackgroundResource(drawableResId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Forwards the tap to the handler registered on `btnDone`, so the whole area behaves like
        // the confirm button.
        binding.fieldAll.onThrottleClick {
            binding.btnDone.callOnClick()
        }
        binding.btnDone.onThrottleClick {
            // If the context is not an `Activity`, the click does nothing.
            if (context is Activity) {
                // True when the user has denied the permission before without blocking further
                // prompts. In that case this branch sends them to the app's settings page instead
                // of requesting again.
                if (ActivityCompat.shouldShowRequestPermissionRationale(
                        (context as Activity),
                        Manifest.permission.READ_PHONE_STATE
                    )
                ) {
                    // 설정 창으로 이동
                    try {
                        EventLogger.sendEventLog("click_ok_call_permission")
                        (context as Activity).startActivity(
                            Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(
                                    "package", AppContextHolder.getAppContext().packageName, null
                                )
                            ))
                    } catch (_: Exception) {
                        (context as Activity).startActivity(Intent(
                            Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts(
                                "package", AppContextHolder.getAppContext().packageName, null
                            )
                        ))
                    }
                } else {
                    // The result goes to the activity's `onRequestPermissionsResult` under request
                    // code 100. This sheet learns of a grant only through the check in `onResume`.
                    ActivityCompat.requestPermissions(
                        context as Activity,
                        arrayOf(Manifest.permission.READ_PHONE_STATE),
                        100
                    )
                }
            }
        }

        EventLogger.sendEventLog("create_call_permission")
        // Sets the settings hint text from a string resource, wrapped as a `SpannableString`.
        binding.textTitle3.text =
            getContext()?.getString(lib.page.core.R.string.txt_permission_allow_available_in_setting)
                .let {
                    SpannableString(it)
                }
        return binding.root;
    }

    override fun onDismiss(dialog: DialogInterface) {
        // Logged on every dismissal, whether it came from "later", from a granted permission, or
        // from back.
        EventLogger.sendEventLog("overlay_permission_dismiss")
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the return from the system permission dialog or the
        // settings page. A granted permission then closes the sheet, which triggers `onDismiss`.
        activity?.let {
            if (ContextCompat.checkSelfPermission(
                    it,
                    Manifest.permission.READ_PHONE_STATE
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                dismissAllowingStateLoss()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.apply {
            // Clearing the Material container's background leaves only the inflated layout's own
            // background visible.
            val bottomSheet = findViewById<FrameLayout?>(com.google.android.material.R.id.design_bottom_sheet)

            bottomSheet?.background = null
            bottomSheet?.setBackgroundColor(Color.TRANSPARENT)
        }
    }
}
