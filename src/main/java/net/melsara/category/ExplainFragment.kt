/*
 * Shows the explanation page for one subject, affirmation or quote, picked by a boolean argument
 * that counts as affirmation when absent. Once the view exists, it asks the activity-scoped
 * ExplainViewModel to load that subject and sets the title and background image. When the package
 * name ends in "kr", it also sets a Korean subtitle. While the view is started, it copies each
 * item of the matching view-model flow into the text fields.
 */
package net.melsara.category

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import com.bumptech.glide.Glide
import androidx.fragment.app.Fragment
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.flow.collect
import lib.page.core.util.Extensitons.repeatOnStarted
import net.melsara.R
import net.melsara.databinding.FragmentExplainBinding

@AndroidEntryPoint(Fragment::class)
class ExplainFragment: Hilt_ExplainFragment() {

    /**
     * Assigned in onCreateView; reading binding before that throws a NullPointerException from the
     * !! operator.
     */
    var _binding: FragmentExplainBinding? = null
    val binding: FragmentExplainBinding get() = _binding!!

    val viewModel: ExplainViewModel by activityViewModels()

    companion object {
        // This argument key is the same one that every read in this class uses.
        fun newInstance(isAffirmation: Boolean): ExplainFragment = ExplainFragment().apply {
            arguments = bundleOf("isAffirmaton" to isAffirmation)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentExplainBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every read of the argument defaults to true, so a fragment created without newInstance
        // acts as the affirmation page.
        viewModel.getSubjectData(arguments?.getBoolean("isAffirmaton", true) == true)

        if (arguments?.getBoolean("isAffirmaton", true) == true) {
            binding.textSubjectTitle.setText(resources.getString(R.string.affirmation))
            // Glide.with(this) ties the image request to this fragment's lifecycle.
            Glide.with(this).load(R.drawable.explain_affirmation).into((binding.imgBg))

        } else {
            binding.textSubjectTitle.setText(resources.getString(R.string.quote))
            Glide.with(this).load(R.drawable.explain_quote).into((binding.imgBg))
        }

        // Korean builds also show the Korean subtitle
        if(context?.packageName?.endsWith("kr") == true) {
            if (arguments?.getBoolean("isAffirmaton", true) == true) {
                binding.textSubjectSubTitle.setText(resources.getString(R.string.affirmation_kr))
            } else {
                binding.textSubjectSubTitle.setText(resources.getString(R.string.quote_kr))
            }
        }

        // The flow is chosen each time collection starts, from the same argument. A null item
        // passes null to every setText, which clears the fields instead of keeping the old text.
        repeatOnStarted {
            (if (arguments?.getBoolean("isAffirmaton", true) == true)
                viewModel.subjectAffirmation
            else
                viewModel.subjectQuote).collect {
                binding.textExplain.setText(it?.explain)
                binding.textHow1.setText(it?.how1)
                binding.textHow2.setText(it?.how2)
                binding.textHow3.setText(it?.how3)
                binding.textWho1.setText(it?.who1)
                binding.textWho2.setText(it?.who2)
                binding.textWho3.setText(it?.who3)
                binding.textWhat.setText(it?.what)
            }
        }
    }
}
