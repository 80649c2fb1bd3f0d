/*
 * Shows a non-cancelable bottom sheet that sends the user to the system screen for drawing over
 * other apps. onCreateView inflates the layout, blocks cancelling on the dialog and fills in the
 * app name and launcher icon. It then restyles the title, top label, icon and button background by
 * substrings of the host package name. The button opens the overlay settings for this package and
 * then dismisses the sheet. Each dismissal logs an event and runs the onDismiss lambda, and the
 * permission's resulting state is not checked here.
 */
package lib.page.core.permissions

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lib.page.core.AppContextHolder
import lib.page.core.R
import lib.page.core.databinding.BottomSheetOverlayBinding
import lib.page.core.util.BaseCoreBottomSheetDialog
import lib.page.core.util.EventLogger
import lib.page.core.util.ViewExtensions.onThrottleClick

class OverlayPermissionBottomSheetDialog : BaseCoreBottomSheetDialog() {

    var _binding: BottomSheetOverlayBinding? = null
    /**
     * Throws a NullPointerException if read before onCreateView assigns _binding.
     */
    val binding: BottomSheetOverlayBinding get() = _binding!!
    /**
     * Invoked after super.onDismiss each time the sheet closes; if it is null, nothing runs.
     */
    var onDismiss: (() -> Unit)? = null

    /**
     * The var onDismiss already compiles to a JVM setter named setOnDismiss taking the same
     * function type. This method is renamed for the JVM to avoid a signature clash, so Java
     * callers see setOnDismissListener.
     */
    @JvmName("setOnDismissListener")
    fun setOnDismiss(listener: () -> Unit) {
        onDismiss = listener
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = BottomSheetOverlayBinding.inflate(inflater, container, false)

        // Applied to the Dialog object through safe calls, so nothing happens if DialogFragment
        // has not created the dialog yet.
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)

        // These defaults are shown unless a branch below replaces the title, icon or label.
        binding.appName.text = getString(R.string.app_name)
        binding.imgLauncher.setImageResource(R.drawable.ic_launcher)

        try {
            val pkgName = requireActivity().packageName
            // Theme the sheet by the host app's package name
            val drawableId = when {
                // The first matching substring wins, checked top to bottom, and no match gives the
                // same button drawable as the first branch.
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
                    binding.textTitle.text =
                        getString(R.string.txt_mo_overlay_title)
                    binding.textTitle3.text =
                        getString(R.string.txt_use_for_overlay)
                    R.drawable.theme_bible
                }

                pkgName.contains("melsara") -> {
                    binding.textTitle.setTextColor(Color.parseColor("#8c87fb"))
                    binding.textTitle.text = getString(R.string.txt_yessi_overlay_title)
                    // If the fragment has no context, let returns null and the label background is
                    // cleared.
                    binding.textTop.background =
                        context?.let {
                            AppCompatResources.getDrawable(
                                it,
                                R.drawable.last_permission_yessi_bg
                            )
                        }
                    R.drawable.theme_yessi
                }

                pkgName.contains("wellbit") -> {
                    binding.textTitle.setTextColor(Color.parseColor("#27cbd7"))

                    binding.textTitle.text =
                        getString(R.string.txt_common_overlay_title, getString(R.string.app_name))
                    context?.let {
                        // The cast throws if the drawable is not a GradientDrawable. The outer
                        // catch then stops this branch, so the title changes above stay but the
                        // button keeps its layout background.
                        val drawable = AppCompatResources.getDrawable(
                            it,
                            R.drawable.last_permission_yessi_bg
                        ) as GradientDrawable

                        drawable.setColor(Color.parseColor("#27cbd7"))
                        binding.textTop.background = drawable
                    }

                    R.drawable.theme_wellbit
                }

                pkgName.contains("tmtm") -> {
                    binding.textTitle.setTextColor(Color.parseColor("#1789fd"))
                    binding.textTitle3.text =
                        getString(R.string.txt_use_for_overlay)
                    binding.textTop.background =
                        context?.let {
                            AppCompatResources.getDrawable(
                                it,
                                R.drawable.last_permission_pink_bg
                            )
                        }
                    // These branches swap the drawable icon set above for the mipmap launcher
                    // icon.
                    binding.imgLauncher.setImageResource(R.mipmap.ic_launcher)
                    R.drawable.theme_tmtm
                }

                pkgName.contains("tesbit") -> {
                    binding.textTitle.setTextColor(Color.parseColor("#1789fd"))
                    binding.textTitle3.text =
                        getString(R.string.txt_use_for_overlay)
                    binding.textTop.background =
                        context?.let {
                            AppCompatResources.getDrawable(
                                it,
                                R.drawable.last_permission_pink_bg
                            )
                        }
                    binding.imgLauncher.setImageResource(R.mipmap.ic_launcher)
                    R.drawable.theme_tmtm
                }

                pkgName.contains("examebit") -> {
                    binding.textTitle.setTextColor(Color.parseColor("#1789fd"))
                    binding.textTitle3.text =
                        getString(R.string.txt_use_for_overlay)
                    binding.textTop.background =
                        context?.let {
                            AppCompatResources.getDrawable(
                                it,
                                R.drawable.last_permission_pink_bg
                            )
                        }
                    binding.imgLauncher.setImageResource(R.mipmap.ic_launcher)
                    R.drawable.theme_tmtm
                }

                pkgName.contains("weather") -> {
                    binding.textTitle.setTextColor(Color.parseColor("#424242"))

                    binding.textTitle.text =
                        getString(R.string.txt_weather_overlay_title)
                    // Hides the second title line only in this branch.
                    binding.textTitle2.visibility = View.GONE
                    binding.textTitle3.text =
                        getString(R.string.txt_use_for_overlay)
                    binding.textTop.setBackgroundResource(R.drawable.bg_rounded_weather_accent_30)
                    binding.imgLauncher.setImageResource(R.mipmap.ic_launcher)
                    R.drawable.theme_weather
                }

                pkgName.contains("joymemory") -> {
                    R.drawable.theme_hanja
                }

                else -> {
                    R.drawable.theme_wordbit
                }
            }
            binding.btnDone.setBackgroundResource(drawableId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        binding.fieldAll.onThrottleClick {
            binding.btnDone.callOnClick()
            Unit
        }
        binding.btnDone.onThrottleClick {
            EventLogger.sendEventLog("overlay_permission_click")
            // The package URI points the overlay settings screen at this app's own entry.
            startActivity(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    "package:${requireContext().packageName}".toUri()
                )
            )

            // When a main class is registered, the dismiss is queued on lifecycleScope, hopping
            // from Default to Main. It is dropped if the fragment's lifecycle ends first, and
            // otherwise runs after this click handler returns. Without a main class, the sheet
            // closes right away. Both paths use dismissAllowingStateLoss, which does not throw if
            // the host has already saved its state after startActivity.
            val mainClass = AppContextHolder.getMainClass()
            if (mainClass != null) {
                try {
                    // The surrounding catch only sees exceptions thrown while launching the
                    // coroutine, not errors raised inside it.
                    lifecycleScope.launch(Dispatchers.Default) {
                        withContext(Dispatchers.Main) {
                            dismissAllowingStateLoss()
                        }
                    }
                } catch (_: Exception) {
                }
            } else {
                this.dismissAllowingStateLoss()
            }


            Unit
        }

        EventLogger.sendEventLog("overlay_permission_create")
        return binding.root
    }

    /**
     * Logs first, lets the base class finish closing, then runs the caller's lambda.
     */
    override fun onDismiss(dialog: DialogInterface) {
        EventLogger.sendEventLog("overlay_permission_dismiss")
        super.onDismiss(dialog)
        onDismiss?.invoke()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            // Clears the Material sheet container's background so only the layout's own shapes
            // show behind the content.
            val bottomSheet =
                dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet) as FrameLayout?
            bottomSheet?.let {
                it.background = null
                it.setBackgroundColor(Color.TRANSPARENT)
            }
        }
    }

    companion object {
        val REQ_ONLY_OVERLAY = "reqOnlyOverlay"
        val AUTO_START = "autoStart"
    }
}
