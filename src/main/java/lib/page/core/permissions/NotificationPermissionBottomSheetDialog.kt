/*
 * Shows a bottom sheet that asks the user to allow posting notifications and reports the outcome
 * to a PermissionListener. onCreateView inflates the layout and restyles the button, and sometimes
 * the title, by substrings of the host package name. It then picks the button action. If Android
 * says a rationale should be shown, the button opens the system notification settings through the
 * custom result contract and closes the sheet at once. Otherwise it runs a PermissionRequester
 * whose callback closes the sheet on either answer. Every close passes through onDismiss, which
 * checks the real permission state and calls onGranted or onDenied.
 */
package lib.page.core.permissions

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import lib.page.core.PermissionListener
import lib.page.core.PermissionRequester
import lib.page.core.R
import lib.page.core.databinding.BottomSheetNotiPermissionBinding
import lib.page.core.util.BaseCoreBottomSheetDialog
import lib.page.core.util.CLog
import lib.page.core.util.EventLogger
import lib.page.core.util.ViewExtensions.onThrottleClick

class NotificationPermissionBottomSheetDialog : BaseCoreBottomSheetDialog() {

    var _binding: BottomSheetNotiPermissionBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView has assigned _binding.
     */
    val binding: BottomSheetNotiPermissionBinding get() = _binding!!
    /**
     * Told once per dismissal, and the result comes from a fresh permission check rather than from
     * what the request reported.
     */
    var listener: PermissionListener? = null
    var onDismiss: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BottomSheetNotiPermissionBinding.inflate(inflater, container, false)

        try {
            // requireActivity throws if the sheet is not attached. That failure, like any failure
            // while theming, lands in the catch below and leaves the button with its layout
            // background.
            val pkgName = requireActivity().packageName
            CLog.d("DEV_LOG", "package :$pkgName")
            // Theme the sheet by the host app's package name
            val drawableId = when {
                // Branches are tried top to bottom, and the first substring found anywhere in the
                // package name wins. A name containing two of these keys takes the earlier
                // branch's theme, and a name with none falls to the else branch, which gets the
                // same drawable as the first branch.
                pkgName.contains("wordbit") -> {
                    R.drawable.theme_wordbit
                }
                pkgName.contains("bitbible") -> {
                    R.drawable.theme_bible
                }
                pkgName.contains("dydbook") -> {
                    R.drawable.theme_bible
                }
                pkgName.contains("quicktanakh") -> {
                    R.drawable.theme_bible
                }
                pkgName.contains("quickquran") -> {
                    // Some branches also set the title text or colour before yielding the
                    // drawable; in branches that don't, the title keeps its layout values.
                    binding.textTitle.text =
                        getString(lib.page.core.R.string.txt_mo_noti_permission_title)
                    R.drawable.theme_bible
                }
                pkgName.contains("melsara") -> {
                    binding.textTitle.text = getString(lib.page.core.R.string.txt_common_noti_title)
                    binding.textTitle.setTextColor(Color.parseColor("#8c87fb"))
                    R.drawable.theme_yessi
                }
                pkgName.contains("wellbit") -> {
                    binding.textTitle.text = getString(lib.page.core.R.string.txt_common_noti_title)
                    binding.textTitle.setTextColor(Color.parseColor("#27cbd7"))
                    R.drawable.theme_wellbit
                }
                pkgName.contains("tmtm") -> {
                    binding.textTitle.text =
                        getString(lib.page.core.R.string.tmtm_noti_permission_title)
                    binding.textTitle.setTextColor(Color.parseColor("#1789fd"))
                    R.drawable.theme_tmtm
                }
                pkgName.contains("tesbit") -> {
                    binding.textTitle.text =
                        getString(lib.page.core.R.string.tmtm_noti_permission_title)
                    binding.textTitle.setTextColor(Color.parseColor("#1789fd"))
                    R.drawable.theme_tmtm
                }
                pkgName.contains("examebit") -> {
                    binding.textTitle.text =
                        getString(lib.page.core.R.string.tmtm_noti_permission_title)
                    binding.textTitle.setTextColor(Color.parseColor("#1789fd"))
                    R.drawable.theme_tmtm
                }
                pkgName.contains("joymemory") -> {
                    R.drawable.theme_hanja
                }
                pkgName.contains("dayword") -> {
                    binding.textTitle.setTextColor(Color.parseColor("#4C3A32"))
                    R.drawable.theme_dayword
                }
                else -> {
                    R.drawable.theme_wordbit
                }
            }
            binding.btnDone.setBackgroundResource(drawableId)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        CLog.e("DEVLOG_0418", "onCreateView")
        // A throttled tap anywhere on fieldAll replays whatever click listener btnDone has, so
        // both paths share the branch chosen below.
        binding.fieldAll.onThrottleClick {
            binding.btnDone.callOnClick()
            Unit
        }
        // In the Android permission API this is true only after the user has declined once without
        // blocking further prompts. It is false before the first request and after a permanent
        // refusal, so both of those cases take the PermissionRequester branch.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                requireActivity(),
                Manifest.permission.POST_NOTIFICATIONS
            )
        ) {
            binding.btnDone.setOnClickListener {
                EventLogger.sendEventLog("click_permission_noti_ok_btn")
                // The input string reaches createIntent but is not used there.
                someActivityResultLauncher.launch("input_data")

                // The sheet closes without waiting for the settings screen, so onDismiss reports
                // the permission state as it is when settings opens.
                this.dismiss()
            }
        } else {
            EventLogger.sendEventLog("permission_noti_first_call")
            binding.btnDone.setOnClickListener {
                EventLogger.sendEventLog("click_permission_noti_ok_btn")
                PermissionRequester().apply {
                    permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)
                    // Both callback outcomes only dismiss the held dialog, so the listener result
                    // always comes from onDismiss's own check.
                    callback = NotificationPermissionCallback(this@NotificationPermissionBottomSheetDialog)
                }.request()
            }
        }

        EventLogger.sendEventLog("noti_permission_create")
        return binding.root
    }

    override fun onDismiss(dialog: DialogInterface) {
        CLog.d("DEVLOG_0418", "onDismiss")
        EventLogger.sendEventLog("noti_permission_dismiss")
        // The listener hears the result after this check but before super.onDismiss runs, and
        // nothing is reported if listener is null.
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            listener?.onDenied()
        } else {
            listener?.onGranted()
        }
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        // Copied to a local so the nullable dialog property can be smart-cast after the null
        // check.
        val dialog = dialog
        if (dialog != null) {
            // Clears the Material sheet container's background so only the inflated layout's own
            // shapes show behind the content.
            val bottomSheet =
                dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout?
            if (bottomSheet != null) {
                bottomSheet.background = null
                bottomSheet.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        CLog.e("DEVLOG_0418", "onActivityResult")
    }

    /**
     * Receives the string from parseResult and only logs it.
     */
    private fun someActivityResultCallback(result: String) {
        CLog.d("DEVLOG_0418", "someActivityResultLauncher ")
    }

    val someActivityResultContract: ActivityResultContract<String, String> =
        object : ActivityResultContract<String, String>() {
            override fun createIntent(context: Context, input: String): Intent {

                // API 26 and up open the app's own notification settings page. Older versions fall
                // back to the app details screen, addressed by a package URI.
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(
                            Settings.EXTRA_APP_PACKAGE,
                            context.getPackageName()
                        )

                } else {
                    Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        .setData(Uri.parse("package:${activity?.packageName}"))
                }
            }

            override fun parseResult(resultCode: Int, intent: Intent?): String {
                // Kotlin's toString on a null value yields the text null, so a missing intent or
                // extra still returns a non-null String.
                return intent?.getStringExtra("result_key").toString()
            }
        }
    /**
     * Registered as a property initializer, so registration happens when the fragment is
     * constructed and before it reaches STARTED, as the Activity Result API requires.
     */
    val someActivityResultLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        someActivityResultContract, ::someActivityResultCallback
    )

    private class NotificationPermissionCallback(
        private val dialogInstance: NotificationPermissionBottomSheetDialog
    ) : PermissionRequester.Callback {
        override fun onPermissionGranted() {
            dialogInstance.dismiss()
        }

        override fun onPermissionDenied() {
            dialogInstance.dismiss()
        }
    }

    companion object {
        val REQ_ONLY_OVERLAY = "reqOnlyOverlay"
        val AUTO_START = "autoStart"
    }
}
