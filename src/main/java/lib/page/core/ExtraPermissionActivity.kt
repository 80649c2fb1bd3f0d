/*
 * Shows a full-screen guide for one extra permission, picked by the "type" intent extra, by
 * swapping images, titles and hint text in a data-bound layout. onCreate inflates the binding,
 * then the type branch adjusts views, then close handlers are attached and the close button is
 * styled from tokens in the package name. The overlay and notification types turn the whole screen
 * into a tap-to-close guide and show a final-step hint when one permission remains. Events are
 * logged when the overlay guide shows and on every destroy.
 */
package lib.page.core

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import lib.page.core.databinding.ActivityExtraPermissionBinding
import lib.page.core.util.EventLogger
import lib.page.core.util.Utils
import lib.page.core.util.ViewExtensions

class ExtraPermissionActivity : AppCompatActivity() {
    /**
     * Set in onCreate before any view access; because it is lateinit, reading it earlier throws.
     */
    lateinit var binding: ActivityExtraPermissionBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView<ActivityExtraPermissionBinding>(
            this,
            R.layout.activity_extra_permission
        )

        // Called after setContentView so the window fills the screen in both directions instead of
        // keeping the theme's size.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // A missing or unknown type matches no branch, so the layout keeps its defaults while the
        // close handlers below still attach.
        when (intent.getStringExtra("type")) {
            "battery" -> {
                binding.imgPermission.setImageResource(R.drawable.ic_battery_permission)
            }

            "autostart" -> {
                try {
                    // Compares the second dot-separated segment, e.g. "x.y.z" gives "y"; a name
                    // without a dot throws IndexOutOfBounds, which the catch turns into the
                    // generic image.
                    if (application.packageName.split(".")[1] == "bitbible") {
                        binding.imgPermission.setImageResource(R.drawable.ic_autostart_permission_bb)
                    } else {
                        binding.imgPermission.setImageResource(R.drawable.ic_autostart_permission)
                    }
                } catch (e: Exception) {
                    binding.imgPermission.setImageResource(R.drawable.ic_autostart_permission)
                }
            }

            "app_launch" -> {
                try {
                    val splits = application.packageName.split(".")
                    if (splits[1] == "bitbible") {
                        binding.imgPermission.setImageResource(R.drawable.ic_app_launch_detail_bb)
                    } else {
                        binding.imgPermission.setImageResource(R.drawable.ic_app_launch_detail_01)
                    }
                } catch (e: Exception) {
                    binding.imgPermission.setImageResource(R.drawable.ic_app_launch_detail_01)
                }
                // This type hides the single title, shows the second title and adds a second
                // detail image below the first.
                binding.txtTitle.visibility = View.GONE
                binding.txtTitle2.visibility = View.VISIBLE
                binding.txtTitle2.text = getString(R.string.txt_all)
                binding.imgPermission2.visibility = View.VISIBLE
                binding.imgPermission2.setImageResource(R.drawable.ic_app_launch_detail_02)
            }

            "permission_overlay" -> {
                try {
                    EventLogger.sendEventLog("show_overlay_extra_permission")
                    binding.fieldOverlayGuide.visibility = View.VISIBLE

                    // A substring check on the full package name, unlike the segment test used for
                    // autostart.
                    if (packageName.contains("tmtm")) {
                        binding.imgAppIcon.setImageResource(R.mipmap.ic_launcher)
                    } else {
                        binding.imgAppIcon.setImageResource(R.drawable.ic_launcher)
                    }
                    // Making the root clickable lets a tap anywhere dismiss this guide, since the
                    // close icon is hidden just below.
                    ViewExtensions.onThrottleClick(binding.root) {
                        finish()
                    }

                    binding.imgPermission.visibility = View.GONE
                    binding.imgClose.visibility = View.GONE
                    binding.txtTitle.visibility = View.GONE

                    binding.textGuideComment.visibility = View.VISIBLE
                    // The final-step text appears only when Utils.remainPermissionCount returns
                    // exactly 1; otherwise the comment view is visible with whatever text the
                    // layout gives it.
                    if (Utils.remainPermissionCount(this) == 1) {
                        binding.textGuideComment.setText(getString(R.string.final_step))

                        if (packageName.contains(
                                "bitbible"
                            ) || packageName.contains("melsara")
                        ) {
                            // If the drawable is not a GradientDrawable, the safe cast skips
                            // recolouring and the comment keeps its layout background.
                            val shape = ContextCompat.getDrawable(
                                this, R.drawable.bg_overlay_guide_comment
                            )
                            (shape as? GradientDrawable)?.let {
                                it.setColor(Color.parseColor("#7658f0"))
                                binding.textGuideComment.background = it
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            "show_lockscreen" -> {
                binding.txtTitle.text = getString(R.string.txt_all)
                binding.imgPermission.setImageResource(R.drawable.ic_lockscreen_permission)
            }

            "permission_notification" -> {
                binding.fieldOverlayGuide.visibility = View.VISIBLE
                // Unlike the overlay branch, the top section is hidden, no event is logged and the
                // hint appears only on the final step.
                binding.fieldOverlayTop.visibility = View.GONE
                binding.fieldNotification.visibility = View.VISIBLE
                ViewExtensions.onThrottleClick(binding.root) {
                    finish()
                }

                binding.imgPermission.visibility = View.GONE
                binding.imgClose.visibility = View.GONE
                binding.txtTitle.visibility = View.GONE

                if (Utils.remainPermissionCount(this) == 1) {
                    binding.textGuideComment.visibility = View.VISIBLE
                    binding.textGuideComment.setText(getString(R.string.final_step))
                }
            }
        }
        // Both close controls finish the activity; they are attached for every type, though some
        // branches hide imgClose.
        ViewExtensions.onThrottleClick(binding.imgClose) {
            finish()
        }

        ViewExtensions.onThrottleClick(binding.btnPermissionClose) {
            finish()
        }
        try {
            // Close button background follows the app flavor found in the package name
            val imgResId = if (packageName.contains("wordbit")) {
                R.drawable.theme_wordbit
            } else if (packageName.contains("bitbible") || packageName.contains(
                    "dydbook"
                ) || packageName.contains("quickquran") || packageName.contains(
                    "quicktanakh"
                )
            ) {
                R.drawable.theme_bible
            } else if (packageName.contains("yessi")) {
                R.drawable.theme_yessi
            } else if (packageName.contains("tmtm") || packageName.contains(
                    "tesbit"
                ) || packageName.contains("examebit")
            ) {
                R.drawable.theme_tmtm
            } else if (packageName.contains("joymemory")) {
                R.drawable.theme_hanja
            } else {
                R.drawable.theme_wordbit
            }

            // This flavor overrides imgResId with a recoloured rounded shape; a non-gradient
            // drawable leaves the button's background untouched.
            if (packageName.contains("melsara")) {
                val shape =
                    ContextCompat.getDrawable(this, R.drawable.bg_rounded_50)
                (shape as? GradientDrawable)?.let {
                    it.setColor(Color.parseColor("#1c1d38"))
                    binding.btnPermissionClose.background = it
                }
            } else {
                binding.btnPermissionClose.setBackgroundResource(imgResId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Logged for every type, while a show event is logged only in the overlay branch.
        EventLogger.sendEventLog("destroy_overlay_extra_permission")
    }

}
