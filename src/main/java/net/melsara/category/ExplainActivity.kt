/*
 * Hosts a pager of affirmation and quote explanation pages under a tab strip whose visibility
 * follows the haveQuote flow of ExplainViewModel. The view model is scoped to this activity, so
 * fragments using activityViewModels get the same instance. onCreate styles the status bar,
 * inflates the layout, sets the pager adapter, links it to the tabs through TabLayoutMediator, and
 * finally selects the starting tab from the launching intent.
 */
package net.melsara.category

import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.WindowInsetsControllerCompat
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import dagger.hilt.android.AndroidEntryPoint
import lib.page.core.BaseActivity2
import kotlinx.coroutines.flow.collect
import lib.page.core.util.Extensitons.repeatOnStarted
import lib.page.core.util.ViewExtensions.onThrottleClick
import net.melsara.R
import net.melsara.databinding.ActivityExplainBinding

@AndroidEntryPoint(BaseActivity2::class)
class ExplainActivity : Hilt_ExplainActivity() {

    lateinit var binding: ActivityExplainBinding
    val viewModel: ExplainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {

        window.statusBarColor = this.getColor(R.color.status_color)

        // Status bar 아이콘 색상 설정
        val windowInsetController = WindowInsetsControllerCompat(window, window.decorView)
        windowInsetController.isAppearanceLightStatusBars = false // 아이콘을 밝게 설정

        super.onCreate(savedInstanceState)
        binding = ActivityExplainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.tabField.addOnTabSelectedListener(TabListener())
        repeatOnStarted {
            // A null value leaves the tab strip's visibility unchanged; true shows it and false
            // removes it from the layout.
            viewModel.haveQuote.collect {
                it?.let {
                    binding.tabField.visibility = if (it) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        }

        binding.menuPager.run {
            // Swiping is off, so pages change only through tab selection.
            isUserInputEnabled = false
            adapter = MenuTabAdapter(this@ExplainActivity)
        }
        // The adapter must be set before attach, because the mediator builds one tab per adapter
        // page; position 0 is labelled affirmation and every other position quote.
        TabLayoutMediator(
            binding.tabField, binding.menuPager
        ) { tab, pos ->
            if (pos == 0) {
                tab.text = getString(R.string.affirmation)
            } else {
                tab.text = getString(R.string.quote)
            }
        }.attach()

        binding.textClose.onThrottleClick {
            this.finish()
        }

        // A missing extra defaults to true and picks tab 0; getTabAt returns null for an index
        // with no tab, and the safe call then skips the selection.
        if (intent.getBooleanExtra("isAffirmation", true))
            binding.tabField.getTabAt(0)?.select()
        else
            binding.tabField.getTabAt(1)?.select()
    }

    private class TabListener : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    }
}
